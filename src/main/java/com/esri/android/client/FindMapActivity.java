/*
 * Shows a list of map groups through FindMapExpandableAdapter, with listeners wired for expanding,
 * collapsing and child clicks. startFindMapService turns a list position into a group id with
 * getRowType and sends it to FindMapService together with a result receiver. The searchRunning
 * flag allows one outstanding request at a time, and the receiver clears it. Dialog ids 0 to 5
 * build the sign-in, sign-out, sign-in-failed, progress, cannot-open and add-server dialogs. The
 * adapter's mode and signed-in flag survive configuration changes in a Bundle that is retained
 * under "KEY1" and "KEY2".
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.esri.android.client.webmap.FindMapService;

import java.util.ArrayList;

public class FindMapActivity extends Activity {

	ArrayList items = new ArrayList();

	FindMapExpandableAdapter adapter;
	ExpandableListView groupList;

	/**
	 * Assigned only when dialog id 3 is first created; until then it is null, which the result
	 * receiver checks before dismissing it.
	 */
	ProgressDialog progressDialog;

	String searchQuery;
	String searchLabel;
	/**
	 * Set true in startFindMapService and set false by the receiver on result codes 1 and 2.
	 */
	boolean searchRunning;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findmap);
		groupList = (ExpandableListView) findViewById(R.id.mylistview);
		Drawable drawable = getResources().getDrawable(R.drawable.find_webmap_expander_selector);
		groupList.setGroupIndicator(drawable);
		groupList.setDivider(null);
		groupList.setDividerHeight(0);

		adapter = new FindMapExpandableAdapter(this);
		// This is the Bundle from onRetainNonConfigurationInstance, so the keys read here must
		// match the ones written there.
		Object obj = getLastNonConfigurationInstance();
		if (obj != null) {
			Bundle b = (Bundle) obj;
			adapter.setMode(b.getInt("KEY1"));
			adapter.setSignedIn(b.getBoolean("KEY2"));
			ToggleButton signedInButton = (ToggleButton) findViewById(R.id.signInButton);
			// Keeps the toggle in step with the restored signed-in state.
			signedInButton.setChecked(adapter.isSignedIn());
		}

		// The adapter is attached only after mode and sign-in are restored, so the first layout
		// already reflects them.
		groupList.setAdapter(adapter);

		groupList.setOnGroupExpandListener(new FindMapGroupExpandListener(this));
		groupList.setOnGroupCollapseListener(new GroupCollapseListener(this));
		groupList.setOnChildClickListener(new FindMapChildClickListener(this));

	}

	// asks FindMapService for the group at this list position, unless a search is already running
	void startFindMapService(int position) {
		// While a request is outstanding, further requests are dropped. The flag is cleared when
		// the receiver gets result code 1 or 2.
		if (!searchRunning) {
			Intent intent = new Intent(this, FindMapService.class);
			intent.putExtra("RESULTRECEIVER", new FindMapActivity$FindMapResultReceiver(this, new Handler()));
			intent.putExtra("GROUP", getRowType(position));
			intent.putExtra("NEWSEARCH", false);
			searchRunning = true;
			startService(intent);
		}
	}

	// maps a list position to the group id sent to FindMapService
	final int getRowType(int rowPosition) {
		int type = 0;
		// When signed in, every position shifts down by 2, so the first two rows map to types 0
		// and 1. For example, signed out, position 0 gives group 0 and type 2; signed in, position
		// 4 gives group 2, which is type 4 if the search group is expanded and 10 otherwise. Any
		// shifted value outside -2..8 falls back to 0.
		int group = rowPosition - (adapter.isSignedIn() ? 2 : 0);
		switch (group) {
		case -2:
			type = 0;
			break;
		case -1:
			type = 1;
			break;
		case 0:
			type = 2;
			break;
		case 1:
			type = 3;
			break;
		case 2:
			type = isExpanded() ? 4 : 10;
			break;
		case 3:
			type = 5;
			break;
		case 4:
			type = 6;
			break;
		case 5:
			type = 7;
			break;
		case 6:
			type = 8;
			break;
		case 7:
			type = 9;
			break;
		case 8:
			type = 10;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// A one-element array lets the click listener read the inflated view that is stored after
		// the listener's owner builds the dialog.
		View[] views = new View[1];
		AlertDialog.Builder builder;
		switch (id) {
		case 0:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.signin_arcgis);
			builder.setIcon(R.drawable.icon);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A null parent means the layout is inflated without attaching it to anything; the
			// AlertDialog then hosts it through setView.
			views[0] = inflater.inflate(R.layout.signin_dialog, null);
			builder.setView(views[0]);
			builder.setPositiveButton(R.string.ok, new SignInClickListener(this, views));
			builder.setNegativeButton(R.string.cancel, new SignInNegativeClickListener(this));
			dialog = builder.create();
			dialog.setOnCancelListener(new SignOutCancelListener(this));
			break;
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sign_out_from_arcgis_online);
			builder.setPositiveButton(R.string.ok, new FindMapDialogClickListener(this));
			builder.setNegativeButton(R.string.cancel, new SignInRetryClickListener(this));
			dialog = builder.create();
			dialog.setOnCancelListener(new SignInCancelListener(this));
			break;
		case 2: // Sign In Failed
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.signing_in_failed);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.close, new GroupResetClickListener(this));
			dialog = builder.create();
			break;
		case 3:
			// Kept in the field so the result receiver can dismiss it when any reply arrives.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.signing_in));
			dialog = progressDialog;
			break;
		case 4:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.map_cannot_open);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.close, new NoOpDialogClickListener());
			dialog = builder.create();
			break;
		case 5:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.add_arcgis_server);
			builder.setIcon(R.drawable.icon);
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			views[0] = (View) factory.inflate(R.layout.addarcgisserver, null);
			builder.setView(views[0]);
			builder.setPositiveButton(R.string.ok, new AddressSearchClickListener(this, views));
			builder.setNegativeButton(R.string.cancel, new NoOpClickListener());
			dialog = builder.create();
			dialog.setOnCancelListener(new SignInCancelUncheckListener(this));
			break;
		default:
			// An unknown id yields null, which tells the framework that no dialog exists for that
			// id.
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		boolean returnvalue = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.settings:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			returnvalue = true;
			break;
		case R.id.menu_MapView:
			Intent intent = new Intent();
			intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MapViewActivity instance forward
			// instead of stacking a new one.
			Intent selIntent = new Intent().setClassName(MapViewActivity.class.getPackage().getName(),
					MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(selIntent);
			returnvalue = true;
			break;
		default:
			// Unhandled menu ids fall through to the framework's default handling.
			returnvalue = super.onOptionsItemSelected(item);
		}
		return returnvalue;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			EditText passwordEditText = (EditText) dialog.findViewById(R.id.password);
			// The framework reuses a dialog once it has been created, so the password is cleared
			// each time the sign-in dialog is shown again.
			passwordEditText.setText("");
			break;
		}
	}

	final boolean isExpanded() {
		// Row type 4 vs 10 in getRowType depends on whether the adapter's search group is
		// currently open.
		int listPos = adapter.getSearchGroupPosition();
		return groupList.isGroupExpanded(listPos);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle b = new Bundle();
		b.putInt("KEY1", adapter.getMode());
		b.putBoolean("KEY2", adapter.isSignedIn());
		return b;
	}
}
