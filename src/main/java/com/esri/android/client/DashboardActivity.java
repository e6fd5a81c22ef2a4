package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.esri.android.client.crypto.CredentialCipher;
import com.esri.android.client.webmap.FindMapService;

import java.util.Locale;

/**
 * Activity that represents the users home activity to add or modify a search.
 */
public class DashboardActivity extends Activity {

	/**
	 * Display width at the layout choice in onCreate.
	 */
	private int screenWidth;
	private int screenHeight;
	ProgressDialog progressDialog;
	Dialog currentDialog;
	private Dialog signOutDialog;
	private Dialog signInErrorDialog;
	private Dialog mapErrorDialog;
	private Dialog accountCreatedDialog;
	/**
	 * A checked state means signed in. The field is looked up again after every setContentView.
	 */
	ToggleButton signInButton;
	/**
	 * Credentials held in memory. Both are null until sign-in completes or saved values are
	 * loaded.
	 */
	String userName;
	String password;

	/*
	 * Scale down the title button text for the French locale.
	 */
	private void adjustTextSizeForLocale() {
		// Uses 12dip in portrait and 18dip in landscape. It must run after setContentView, because
		// it looks up the button in the current layout.
		Locale locale = Locale.getDefault();
		if ((locale != null && locale.equals(Locale.FRANCE)) || locale.equals(Locale.FRENCH)) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((Button) findViewById(R.id.ArcGIS_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				((Button) findViewById(R.id.ArcGIS_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
		}
	}

	/*
	 * This method is used to setup the onClick event listeners to the buttons
	 */
	private void setupClickListeners() {
		// add event listeners to the buttons
		signInButton.setOnClickListener(new DashboardSetFlagClickListener(this));
		// Must run after every setContentView, because each layout inflation creates new button
		// views with no listeners.
		findViewById(R.id.searchButton).setOnClickListener(new DashboardLoadClickListener(this));
		findViewById(R.id.mapview_button).setOnClickListener(new DashboardOpenMapViewClickListener(this));
		findViewById(R.id.mygroups).setOnClickListener(new DashboardSearchClickListener(this));
		findViewById(R.id.mymaps).setOnClickListener(new DashboardMapsClickListener(this));
		findViewById(R.id.myfavorites).setOnClickListener(new DashboardGroupsClickListener(this));
		findViewById(R.id.gallery).setOnClickListener(new DashboardHomeClickListener(this));
		findViewById(R.id.arcGISServers).setOnClickListener(new DashboardSettingsClickListener(this));
	}

	/*
	 * Start the background service that signs in with the given credentials
	 */
	final void startFindMapService() {
		// The progress dialog (id 3) opens before the service starts. The result receiver
		// dismisses it for any result code.
		Intent intent = new Intent(this, FindMapService.class);

		// Pass signin information to the FindMapService
		intent.putExtra("USERNAME", userName);
		intent.putExtra("PASSWORD", password);
		intent.putExtra("RESULTRECEIVER", new DashboardActivity$FindMapResultReceiver(
				this, new Handler()));

		// Display the dialog and start the Service
		showDialog(3);
		startService(intent);
	}

	/*
	 * Update user interface after succesful sign in
	 */
	final void onSignedIn() {

		// Enable the main menu buttons that require sign-in to be performed in
		// order for the user to navigate.
		findViewById(R.id.mygroups).setEnabled(true);
		findViewById(R.id.mymaps).setEnabled(true);
		signInButton.setChecked(true);

		// Copies the credentials from the application object, so later screens and dialogs see the
		// signed-in values.
		userName = ArcGISApp.getUsername();
		password = ArcGISApp.getPassword();
		getApplication();
		ArcGISApp.loadFavoritesFromDisk();

	}

	/*
	 * Load the saved credentials into memory
	 */
	private void loadSavedCredentials() {

		// Retrieve saved login
		SharedPreferences preferences = getSharedPreferences("ArcGISApp", MODE_PRIVATE);
		// Both stay null when nothing was saved.
		userName = preferences.getString("USER", null);
		password = preferences.getString("PASSWORD", null);

		// Decrypt password
		CredentialCipher mCipher = new CredentialCipher();
		// If decryption throws, password is cleared so the stored string is never used as the
		// password.
		try {
			password = mCipher.decrypt(password);
		} catch (Exception e) {
			password = null;
			Log.e("DashboardActivity", String.valueOf(e.getMessage()), e);
		}
	}

	/*
	 * The following methods are tied to the onClick events of the buttons.
	 */

	/**
	 * Trigger the onSearchRequested() method and show the search dialog
	 */
	public final void openSearch() {
		// opens the search dialog
		onSearchRequested();
	}

	/**
	 * Show the sign in or sign out dialog depending on the toggle state
	 */
	public final void toggleSignIn(boolean flipButtonState) {

		// Get current checked state
		boolean signedIn;
		// Passing true reads the checked state as it is. Passing false reads it inverted. The menu
		// passes true.
		if (flipButtonState) {
			signedIn = signInButton.isChecked();
		} else {
			signedIn = !signInButton.isChecked();
		}

		if (signedIn) {

			// Show sign out dialog
			showDialog(1);
		} else {

			// Show sign in dialog
			showDialog(0);
		}
	}

	/**
	 * Open the account creation activity
	 */
	public final void openAccountCreation() {

		Intent intent = new Intent();
		intent.setClassName(ArcGISAccountActivity.class.getPackage().getName(),
				ArcGISAccountActivity.class.getName());
		intent.putExtra("ACCOUNT_ACTION", "ACCOUNT_ACTION_CREATE");

		// The second argument is the request code
		startActivityForResult(intent, 42);
	}

	/**
	 * Opens the myGroups activity.
	 */
	public final void openMyGroups() {
		// Load the saved credentials if none are in memory
		if (userName == null) {
			// Loads saved credentials only when none are in memory. After loading, the values may
			// still be null.
			loadSavedCredentials();
		}

		Intent intent = new Intent();
		intent.setClassName(MyGroupsActivity.class.getPackage().getName(), MyGroupsActivity.class.getName());
		intent.putExtra("USERNAME", userName);
		intent.putExtra("PASSWORD", password);
		startActivity(intent);
	}

	/**
	 * Opens the myMaps activity.
	 */
	public final void openMyMaps() {
		if (userName == null) {
			loadSavedCredentials();
		}

		Intent intent = new Intent();
		intent.setClassName(MyMapTabActivity.class.getPackage().getName(), MyMapTabActivity.class.getName());
		intent.putExtra("USERNAME", userName);
		intent.putExtra("PASSWORD", password);
		startActivity(intent);
	}

	/**
	 * Opens the gallery activity.
	 */
	public final void openGallery() {
		Intent intent = new Intent();
		intent.setClassName(GalleryActivity.class.getPackage().getName(), GalleryActivity.class.getName());
		startActivity(intent);
	}

	/**
	 * Opens the arcgisServerList activity.
	 */
	public final void openArcGISServers() {
		Intent intent = new Intent();
		intent.setClassName(ArcGISServerListActivity.class.getPackage().getName(),
				ArcGISServerListActivity.class.getName());
		startActivity(intent);
	}

	/**
	 * Opens the myFavorites activity.
	 */
	public final void openMyFavorites() {

		// If the user has signed in pass the signin info into the Activity
		Intent intent = new Intent();
		intent.setClassName(MyFavoritesActivity.class.getPackage().getName(),
				MyFavoritesActivity.class.getName());

		// Extras are added only when both values are known. Otherwise the activity opens without
		// credentials.
		if (userName != null && password != null) {
			intent.putExtra("USERNAME", userName);
			intent.putExtra("PASSWORD", password);
		}

		startActivity(intent);
	}

	/*
	 * When an asynchronous result is returned, this function is called. If the
	 * result was from the ArcGISAccountActivity. Then store the username and
	 * password to variables in this class
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 42:
			if ((resultCode == RESULT_OK) && (data != null)) {

				// Account created
				removeDialog(0);
				userName = data.getStringExtra("ACCOUNT_USERNAME");
				password = data.getStringExtra("ACCOUNT_PASSWORD");
				// When this dialog is dismissed, RegisterAccountDismissListener runs.
				showDialog(5);

			} else if (resultCode == RESULT_CANCELED && data != null) {
				String errMessage = data.getStringExtra("ACCOUNT_ERROR_MESSAGE");
				if (errMessage != null) {

					// If an error message was return then show an alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.account_create_error);
					builder.setMessage(errMessage);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setNeutralButton(R.string.close, new EmptyDialogClickListener());
					builder.create().show();
				}
			}

			break;
		case 43:
			if ((resultCode == RESULT_OK) && (data != null)) {

				userName = data.getStringExtra("ACCOUNT_USERNAME");
				password = data.getStringExtra("ACCOUNT_PASSWORD");

				// The sign-in service starts only if both values came back.
				if ((userName != null) && (password != null)) {
					removeDialog(0);
					startFindMapService();
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				String errMessage = data.getStringExtra("ACCOUNT_ERROR_MESSAGE");
				if (errMessage != null) {

					// If an error message was return then show an alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.account_reg_error);
					builder.setMessage(errMessage);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setNeutralButton(R.string.close, new DismissNoOpDialogListener());
					builder.create().show();
				}
			}
			break;
		}

	}

	/*
	 * This method is called automatically when the device gets rotated between
	 * portrait and landscape mode.
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);

		// The layout depends on the orientation of the new configuration: landscape picks
		// horizontal, anything else picks vertical.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.findmap_horizontal_dashboard);
		} else {
			setContentView(R.layout.findmap_vertical_dashboard);
		}

		// Earlier view references belong to the discarded layout, so they are looked up again
		// here.
		signInButton = (ToggleButton) this.findViewById(R.id.signInButton);

		if (ArcGISApp.isLoggedIn()) {
			onSignedIn();
		}

		// Re-register all onClick listeners
		setupClickListeners();

		adjustTextSizeForLocale();
	}

	/**
	 * Called when the activity is first created. This config is needed to set
	 * the screen width and height used to determine the orientation of the
	 * device.
	 * 
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must precede setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Checks the orientation of the screen
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		// A square display counts as vertical.
		if (screenWidth > screenHeight) {
			setContentView(R.layout.findmap_horizontal_dashboard);
		} else {
			setContentView(R.layout.findmap_vertical_dashboard);
		}

		signInButton = (ToggleButton) this.findViewById(R.id.signInButton);

		if (ArcGISApp.isLoggedIn()) {
			// When not signed in, a receiver is registered with the application so a later sign-in
			// result reaches this activity.
			onSignedIn();
		} else {

			// If the user has not signed in, register a result receiver to
			// handle the sign in result.
			((ArcGISApp) getApplication()).addResultReceiver(new DashboardActivity$FindMapResultReceiver(this,
					new Handler()));
		}

		// Re-register all onClick listeners
		setupClickListeners();

		// Mark syncing as active
		ArcGISApp.setSyncing(true);

		adjustTextSizeForLocale();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = getLayoutInflater();
		// A single-element array is handed to the dialog listeners, which read the inflated view
		// from index 0.
		View[] view = new View[1];
		AlertDialog.Builder builder;
		Resources resources = getResources();

		// Ids: 0 sign in, 1 sign out, 2 sign-in error, 3 progress, 4 map error, 5 account created.
		// Dialogs are built once per showDialog id and then reused; onPrepareDialog refreshes
		// their contents.
		switch (id) {

		case 0: // login dialog
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.arcgis_online);
			builder.setIcon(R.drawable.sign);

			view[0] = inflater.inflate(R.layout.signin_dialog, null);
			builder.setView(view[0]);
			currentDialog = builder.create();

			EditText usernameStor = (EditText) view[0].findViewById(R.id.username);
			EditText passwordStor = (EditText) view[0].findViewById(R.id.password);
			Button button = (Button) view[0].findViewById(R.id.signinButton);

			// Starts disabled. The text watchers on both fields enable it.
			button.setEnabled(false);
			// Sign in
			button.setOnClickListener(new DashboardSignInClickListener(this, view));

			// Enable button when text is entered
			usernameStor.addTextChangedListener(new EnableButtonWhenFilledWatcher(button,
					passwordStor));
			passwordStor.setOnEditorActionListener(new DashboardLoginEditorActionListener(this, view));
			passwordStor.addTextChangedListener(new CredentialsFilledWatcher(button, usernameStor));

			// Register for create account
			view[0].findViewById(R.id.createAccountButton).setOnClickListener(
					new DashboardAccountClickListener(this));

			// Handle dismissal of the sign in dialog
			currentDialog.setOnDismissListener(new SignInDialogDismissListener(this, usernameStor));

			dialog = currentDialog;
			break;

		case 1: // signout dialog
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sign_out_from_arcgis_online);
			// Loads saved credentials when the name is null or empty, so the message can name the
			// user.
			if ((userName == null) || ("".equals(userName))) {
				loadSavedCredentials();
			}

			builder.setMessage(resources.getString(R.string.do_you_want_to_sign_out_from_arcgis_online,
					userName));

			builder.setIcon(R.drawable.sign);
			builder.setNegativeButton(R.string.no, new CheckboxSetCheckedClickListener(this));
			builder.setPositiveButton(R.string.yes, new DashboardSignOutClickListener(this));
			signOutDialog = builder.create();

			// Handle dismissal of the sign out dialog
			signOutDialog.setOnDismissListener(new CheckboxSyncDismissListener(this));
			dialog = signOutDialog;
			break;

		case 2: // signin error
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.login_error);
			builder.setMessage(R.string.sign_in_error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.register, new DashboardRegisterAccountClickListener(this));
			builder.setNegativeButton(R.string.try_again, new DismissDialogClickListener());
			signInErrorDialog = builder.create();
			dialog = signInErrorDialog;
			break;

		case 3: // FindMapService progress dialog
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.signing_in));
			dialog = progressDialog;
			break;

		case 4: // map not respond error
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.map_cannot_open);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setNeutralButton(R.string.close, new DoNothingDialogClickListener());
			mapErrorDialog = builder.create();

			dialog = mapErrorDialog;
			break;

		case 5: // account created dialog
			builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.your_account_created));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setNeutralButton(R.string.done, new IgnoreDialogClickListener());
			accountCreatedDialog = builder.create();
			accountCreatedDialog.setOnDismissListener(new RegisterAccountDismissListener(this));

			dialog = accountCreatedDialog;
			break;
		}

		return dialog;
	}

	/**
	 * Called when the menu button is pushed to display the menu. Menu is
	 * inflated using res/menu/dashboard_menu.xml.
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Turn off syncing as the OS is destroying the application
		ArcGISApp.setSyncing(false);
	}

	/**
	 * Called when a menu item is selected. Handles menu items for: map view,
	 * settings, and sign in/out.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.menu_MapView:
			// Bring the map view to the front
			Intent intent = new Intent();
			intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
			intent.setFlags(0x20000); // Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

			startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(),
					MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;

		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		case R.id.sign_in_out:
			toggleSignIn(true);
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case 0: // login dialog
			// Auto-fill in the last used username and password
			if ((userName == null) || (password == null)) {
				((EditText) currentDialog.findViewById(R.id.username)).setText("");
				((EditText) currentDialog.findViewById(R.id.password)).setText("");

			} else {
				((EditText) currentDialog.findViewById(R.id.username)).setText(userName);
				((EditText) currentDialog.findViewById(R.id.password)).setText(password);
			}
			break;

		case 1: // signout dialog
			AlertDialog signOutDialog = (AlertDialog) dialog;
			// Set again on each show because the cached dialog keeps the name from creation time,
			// and userName may have changed since.
			signOutDialog.setMessage(getResources().getString(
					R.string.do_you_want_to_sign_out_from_arcgis_online, userName));
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 * Displays the correct sign status when the menu is about to be opened. The
	 * menu includes a sign in/out menu item that has toggled text based on the
	 * sign in status of this activity.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuSignInOut = menu.findItem(R.id.sign_in_out);
		if (menuSignInOut != null) {
			// The menu title follows the toggle button, not the application login state.
			menuSignInOut.setTitle(signInButton.isChecked() ? R.string.sign_out : R.string.sign_in);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
