/*
 * Checks the launcher screen, which opens the map screen once a network is present. With a
 * network, it starts MapViewActivity exactly once, finishes, seeds two favorites and clears the
 * FirstRun preference. Without one, it shows a dialog with a neutral button that retries and a
 * positive button that opens the wireless settings. Resuming the activity asks again. Back,
 * pressed either while the loader waits or in the dialog, finishes without opening the map.
 * launch() uses the app's launch intent, setNetwork() sets the shadow connectivity manager's
 * active network, and nextActivity() polls for started activities.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The launcher screen waits for a network, then opens the map screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Builds from the package's launch intent, so the splash receives what the launcher would send
	 * it.
	 */
	private static ActivityController<SplashScreen> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashScreen.class, launcher).setup();
	}

	/**
	 * A null active network means offline; otherwise the network is a connected Wi-Fi network.
	 */
	private static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The next activity the app starts within a few seconds, or null. */
	private static Intent nextActivity(long millis) throws InterruptedException {
		// Polls until the deadline, returning the first started activity found.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// Idles once more after a start, so that work posted with the start, such as
				// finishing, runs before the caller checks it.
				shadowOf(Looper.getMainLooper()).idle();
				return next;
			}
			// Sleeping between polls gives work off the main looper real time to finish.
			Thread.sleep(50);
		}
		return null;
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withANetworkTheSplashOpensTheMapScreenAndSeedsTheFirstRun() throws Exception {
		// paused and resumed while it waits, it still opens the map screen once
		SplashScreen splash = launch().pause().resume().get();

		Intent next = nextActivity(5000);
		assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
		// A second poll that comes back empty shows the map screen was started only once, even
		// after the pause and resume.
		assertNull(nextActivity(2000));
		assertTrue(splash.isFinishing());
		assertTrue(ArcGISApp.isFavorite("c03a526d94704bfb839445e80de95495"));
		assertTrue(ArcGISApp.isFavorite("8bf7167d20924cbf8e25e7b11c7c502c"));
		// The default is true, so reading false shows the flag was written.
		assertFalse(splash.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE).getBoolean("FirstRun", true));
	}

	@Test
	public void withoutANetworkTheDialogWaitsUntilTryAgainFindsOne() throws Exception {
		// The network is off before launch, because the splash checks for one as it starts.
		setNetwork(false);
		ActivityController<SplashScreen> splash = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No Internet Connection", title(dialog));

		// Still no network: the dialog is replaced by a new one and nothing starts.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each retry shows a new dialog rather than reusing the old one.
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		assertNull(nextActivity(1500));

		// Settings opens the system's wireless settings; coming back without a network asks again.
		click(again, AlertDialog.BUTTON_POSITIVE);
		// A short wait is enough, since the settings screen starts directly from the button click.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextActivity(100).getAction());
		// Resuming checks the network again and, still offline, shows a fresh dialog.
		splash.pause().resume();
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(again, third);
		assertTrue(third.isShowing());

		setNetwork(true);
		click(third, AlertDialog.BUTTON_NEUTRAL);
		// With a network, the retry dismisses the dialog and the map screen opens.
		assertFalse(third.isShowing());
		assertEquals(MapViewActivity.class.getName(), nextActivity(5000).getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void backLeavesTheSplashWithoutOpeningTheMap() throws Exception {
		setNetwork(false);
		SplashScreen splash = launch().get();
		// The network comes up only after the offline dialog is shown, so the retry starts the
		// loader.
		setNetwork(true);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		// Back while the loader waits.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No map screen starts within 2 seconds after back is pressed.
		assertNull(nextActivity(2000));
		assertTrue(splash.isFinishing());

		setNetwork(false);
		SplashScreen offline = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Back is sent through the dialog's window; it both dismisses the dialog and finishes the
		// activity.
		dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(offline.isFinishing());
	}
}
