/*
 * Checks the list of saved mobile content servers: adding one through the add dialog, refusing an
 * address already listed, reporting a server that cannot be connected, and removing one. Saved
 * servers are stored in the ArcGISApp_MobileServers preferences as address-to-description pairs.
 * saveServer writes them before the screen opens, and the tests read them back afterwards. Each
 * test starts after forgetServers in the @Before method and opens the screen through open(), so
 * the saved servers are loaded before the list is read.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.forgetServers;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.runServices;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApptestServersSupport.PlatformDialogs.class)
public class ArcGISServerListActivityTest {

	@Before
	public void newProcess() throws Exception {
		forgetServers();
	}

	/** Opens the list after the process start has loaded the saved servers. */
	private static ArcGISServerListActivity open() throws Exception {
		// runServices is called once before the screen is built and once after setup, so work
		// started at process start and work the new screen starts are both done before the caller
		// reads the list.
		runServices();
		ArcGISServerListActivity activity = Robolectric.buildActivity(ArcGISServerListActivity.class,
				new Intent(app(), ArcGISServerListActivity.class)).setup().get();
		runServices();
		return activity;
	}

	private static void saveServer(String address, String description) {
		// commit, unlike apply, finishes the write before it returns, so the open() that follows
		// already sees the server.
		app().getSharedPreferences("ArcGISApp_MobileServers", Context.MODE_PRIVATE).edit().putString(address, description).commit();
	}

	@Test
	public void aServerAddedInTheDialogIsListedConnectedAndOpened() throws Exception {
		ArcGISServerListActivity activity = open();
		// No server is saved, so the screen opens the add dialog by itself, and the latest dialog
		// is that one.
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add.isShowing());
		Button ok = (Button) add.findViewById(R.id.okayAddServerButton);
		// OK starts disabled while both fields are still empty.
		assertFalse(ok.isEnabled());
		((EditText) add.findViewById(R.id.agsaddress)).setText("www.arcgis.com/ArcGIS/mobile");
		((EditText) add.findViewById(R.id.agsdescription)).setText("County server");
		ok.performClick();
		runServices();

		ListView list = (ListView) activity.findViewById(R.id.agslist);
		// The one row shows the description, then the address, then its Remove control.
		assertEquals(Arrays.asList("County server", "www.arcgis.com/ArcGIS/mobile", "Remove"), texts(list));
		// Adding a server also connects to it, so the list starts ArcGISServerActivity with the
		// address in the ADDRESS extra.
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ArcGISServerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("www.arcgis.com/ArcGIS/mobile", opened.getStringExtra("ADDRESS"));
		assertEquals("County server", app().getSharedPreferences("ArcGISApp_MobileServers", Context.MODE_PRIVATE)
				.getString("www.arcgis.com/ArcGIS/mobile", null));
	}

	@Test
	public void anAddressAlreadyListedIsNotAddedAgain() throws Exception {
		saveServer("www.arcgis.com/ArcGIS/mobile", "County server");
		ArcGISServerListActivity activity = open();
		// With a server already saved, the add dialog does not open by itself; it appears only
		// when the add button is pressed.
		assertEquals(null, ShadowDialog.getLatestDialog());
		activity.findViewById(R.id.addagsserverButton).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.agsaddress)).setText("www.arcgis.com/ArcGIS/mobile");
		add.findViewById(R.id.okayAddServerButton).performClick();
		idle();
		assertEquals("This server is already in the list.", ShadowToast.getTextOfLatestToast());
		// The list keeps its single row and no service is started, so the duplicate is refused
		// before any connect attempt.
		assertEquals(1, ((ListView) activity.findViewById(R.id.agslist)).getAdapter().getCount());
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void aSavedServerThatIsNoMobileContentServerShowsTheConnectError() throws Exception {
		saveServer("www.arcgis.com/ArcGIS/rest", "Map services");
		ArcGISServerListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.agslist);
		// The saved description, not the address, is the row's first text.
		assertEquals("Map services", texts(list).get(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		runServices();
		// The failure appears as the message of a dialog, and no server screen is started.
		assertEquals(Arrays.asList("Could not connect to the map server."), texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void removingAServerTakesItOffTheListAndOutOfTheSavedServers() throws Exception {
		saveServer("www.arcgis.com/ArcGIS/mobile", "County server");
		ArcGISServerListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.agslist);
		// Each row has its own remove control; it asks for confirmation first, and the positive
		// button confirms.
		list.getChildAt(0).findViewById(R.id.removeArcGISServer).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		// Removal also deletes the address-to-description pair, so the preference file ends up
		// empty.
		assertTrue(app().getSharedPreferences("ArcGISApp_MobileServers", Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
