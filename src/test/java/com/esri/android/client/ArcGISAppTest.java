package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.esri.android.client.crypto.CredentialCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The credentials saved by an earlier sign-in sign the user in again when the process starts. */
@RunWith(RobolectricTestRunner.class)
public class ArcGISAppTest {

	@Before
	public void signedOut() {
		StubServer.start();
		ArcGISApp.loggedIn = false;
		// What the process start before the test asked for.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
	}

	@Test
	public void savedCredentialsSignInAtStartAndReachTheOpenDashboard() throws Exception {
		prefs().edit().putString("USER", "jsmith").putString("PASSWORD", new CredentialCipher().encrypt("trail-map-7")).commit();
		ArcGISApp app = (ArcGISApp) RuntimeEnvironment.getApplication();
		app.onCreate();
		// The dashboard opens before the sign-in answer is in.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertFalse(dashboard.findViewById(R.id.mymaps).isEnabled());

		Intent signIn = SigninSupport.runNextService();
		assertEquals("jsmith", signIn.getStringExtra("USERNAME"));
		assertEquals(9, SigninSupport.runNextService().getIntExtra("ACTION", -1));

		assertTrue(ArcGISApp.isLoggedIn());
		assertEquals("trail-map-7", ArcGISApp.getPassword());
		assertTrue(dashboard.findViewById(R.id.mygroups).isEnabled());
		assertTrue(dashboard.findViewById(R.id.mymaps).isEnabled());
		assertTrue(((ToggleButton) dashboard.findViewById(R.id.signInButton)).isChecked());
		// The credentials stay saved for the next start.
		assertEquals("jsmith", prefs().getString("USER", null));
		assertEquals("trail-map-7", new CredentialCipher().decrypt(prefs().getString("PASSWORD", null)));
	}

	@Test
	public void aRejectedSavedPasswordLeavesTheUserSignedOut() throws Exception {
		prefs().edit().putString("USER", "jsmith").putString("PASSWORD", new CredentialCipher().encrypt("old-password")).commit();
		((ArcGISApp) RuntimeEnvironment.getApplication()).onCreate();
		SigninSupport.runNextService();
		assertFalse(ArcGISApp.isLoggedIn());

		// A stored password that does not decrypt starts no sign-in, only the server list load.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		prefs().edit().putString("PASSWORD", "not-encrypted").commit();
		((ArcGISApp) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(9, SigninSupport.runNextService().getIntExtra("ACTION", -1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// and its stored text is not taken as the password
		assertEquals("", ArcGISApp.getPassword());
	}
}
