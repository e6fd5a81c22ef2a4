/*
 * Covers signing in and out from the dashboard's toggle and menu. Each test starts signed out:
 * ArcGISApp.loggedIn is static, so it is reset by hand, and services started earlier are cleared.
 * A sign-in goes out as a started service, which SigninSupport.runNextService handles. Its answer
 * decides the toggle, the My Groups and My Maps buttons, and what is saved in the ArcGISApp
 * preferences, where the password is stored through CredentialCipher. Sign-out is tried through
 * both the menu and the toggle, and each asks before acting.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.esri.android.client.crypto.CredentialCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** Sign in and sign out on the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigninSupport.ShadowManagedDialogs.class)
public class DashboardActivityTest {

	@Before
	public void signedOut() {
		StubServer.start();
		ArcGISApp.loggedIn = false;
		// Dropping services started before the test means the next started service read is this
		// test's own sign-in request.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
	}

	/**
	 * Idling the main looper after the click lets the button's handling, and any dialog it opens,
	 * finish before the test checks the result.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signingInEnablesMyGroupsAndMapsAndSavesTheCredentials() throws Exception {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) dashboard.findViewById(R.id.signInButton);
		toggle.performClick();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Portal", shadowOf(signIn).getTitle().toString());
		Button button = (Button) signIn.findViewById(R.id.signinButton);
		EditText user = (EditText) signIn.findViewById(R.id.username);
		EditText password = (EditText) signIn.findViewById(R.id.password);
		// The sign-in button is enabled only once both the user and the password fields hold text;
		// a password alone leaves it disabled.
		assertFalse(button.isEnabled());
		password.setText("trail-map-7");
		assertFalse(button.isEnabled());
		user.setText("jsmith");
		assertTrue(button.isEnabled());

		button.performClick();
		// The progress dialog shows while the request is out and is gone once runNextService has
		// delivered the answer.
		assertTrue(dashboard.progressDialog.isShowing());
		SigninSupport.runNextService();

		assertFalse(dashboard.progressDialog.isShowing());
		assertFalse(signIn.isShowing());
		assertTrue(toggle.isChecked());
		assertTrue(dashboard.findViewById(R.id.mygroups).isEnabled());
		assertTrue(dashboard.findViewById(R.id.mymaps).isEnabled());
		assertTrue(ArcGISApp.isLoggedIn());
		// Success saves the user as plain text and the password in encrypted form, which decrypt
		// turns back into the typed text.
		assertEquals("jsmith", prefs().getString("USER", null));
		assertEquals("trail-map-7", new CredentialCipher().decrypt(prefs().getString("PASSWORD", null)));
	}

	@Test
	public void aWrongPasswordShowsTheSignInErrorAndCancellingLeavesTheUserSignedOut() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) dashboard.findViewById(R.id.signInButton);
		toggle.performClick();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		EditText password = (EditText) signIn.findViewById(R.id.password);
		((EditText) signIn.findViewById(R.id.username)).setText("jsmith");

		// Done with an empty password sends nothing.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// With an empty password, Done starts no service at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		password.setText("not-the-password");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		SigninSupport.runNextService();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// A rejected password opens the "Sign In Error" dialog, while the user stays signed out
		// and My Maps stays disabled.
		assertEquals("Sign In Error", shadowOf(error).getTitle().toString());
		assertFalse(ArcGISApp.isLoggedIn());
		assertFalse(dashboard.findViewById(R.id.mymaps).isEnabled());

		// Try again returns to the sign-in form; cancelling it unchecks the toggle.
		click(error, AlertDialog.BUTTON_NEGATIVE);
		// The error's negative button brings back the same sign-in dialog object, still showing.
		assertTrue(signIn.isShowing());
		signIn.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(toggle.isChecked());
		// A cancelled sign-in saves nothing, so no user is stored.
		assertNull(prefs().getString("USER", null));
	}

	@Test
	public void signingOutDisablesMyGroupsAndMapsAndForgetsTheUser() {
		ArcGISApp app = (ArcGISApp) RuntimeEnvironment.getApplication();
		// Signs in directly through ArcGISApp, not through the dialog, and marks one favorite for
		// the user, so the test can check that sign-out clears it.
		app.login("jsmith", "trail-map-7");
		ArcGISApp.addFavorite("a7c1e0d2f3b44c5d9e8f7a6b5c4d3e2f", "jsmith");
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) dashboard.findViewById(R.id.signInButton);
		assertTrue(toggle.isChecked());

		// The menu asks first; No keeps the user signed in.
		shadowOf(dashboard).clickMenuItem(R.id.sign_in_out);
		AlertDialog signOut = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the user who is signed in.
		assertEquals("Do you want to sign jsmith out of the portal?", shadowOf(signOut).getMessage().toString());
		click(signOut, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ArcGISApp.isLoggedIn());
		assertTrue(toggle.isChecked());

		toggle.performClick();
		// Pressing the checked toggle brings up the same sign-out question instead of signing out
		// at once.
		assertTrue(signOut.isShowing());
		click(signOut, AlertDialog.BUTTON_POSITIVE);
		assertFalse(ArcGISApp.isLoggedIn());
		assertFalse(toggle.isChecked());
		assertFalse(dashboard.findViewById(R.id.mygroups).isEnabled());
		assertFalse(dashboard.findViewById(R.id.mymaps).isEnabled());
		// Sign-out removes both stored credentials and also the favorite added above.
		assertNull(prefs().getString("USER", null));
		assertNull(prefs().getString("PASSWORD", null));
		assertFalse(ArcGISApp.isFavorite("a7c1e0d2f3b44c5d9e8f7a6b5c4d3e2f"));
	}
}
