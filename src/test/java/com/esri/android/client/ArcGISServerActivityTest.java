/*
 * Takes a saved mobile content server from the server list, through its folder screen, to a map.
 * The test saves one server in the preference file the list reads, opens the list, clicks its
 * first row and passes the started intent to ArcGISServerActivity, so the server screen gets
 * exactly what the list sent. It then expands the first folder group, checks which maps are listed
 * and which are not, and opens one map through the "Open map" choice. Last, it checks the map
 * screen's class and its MAPURLS extra. runServices is called after each step that should start
 * work for the app, before the next step reads the result.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.click;
import static com.esri.android.client.ApptestServersSupport.forgetServers;
import static com.esri.android.client.ApptestServersSupport.rowWithText;
import static com.esri.android.client.ApptestServersSupport.runServices;
import static com.esri.android.client.ApptestServersSupport.tap;
import static com.esri.android.client.ApptestServersSupport.texts;
import static com.esri.android.client.ApptestServersSupport.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApptestServersSupport.PlatformDialogs.class)
public class ArcGISServerActivityTest {

	@Test
	public void aConnectedServerListsAFoldersMapsAndOpensOneFromTheServer() throws Exception {
		// Called first so the list holds only the server saved on the next line.
		forgetServers();
		app().getSharedPreferences("ArcGISApp_MobileServers", Context.MODE_PRIVATE).edit()
				.putString("www.arcgis.com/ArcGIS/mobile", "County server").commit();
		runServices();
		ArcGISServerListActivity servers = Robolectric.buildActivity(ArcGISServerListActivity.class).setup().get();
		runServices();
		ListView serverList = (ListView) servers.findViewById(R.id.agslist);
		serverList.performItemClick(serverList.getChildAt(0), 0, 0);
		runServices();
		// The intent the list started carries the chosen server, and handing it to buildActivity
		// keeps the test on the path a user's click takes.
		Intent open = shadowOf(app()).getNextStartedActivity();

		ArcGISServerActivity activity = Robolectric.buildActivity(ArcGISServerActivity.class, open).setup().get();
		ExpandableListView folders = (ExpandableListView) activity.findViewById(R.id.agslist);
		assertEquals("www.arcgis.com/ArcGIS/mobile", texts(activity.findViewById(R.id.ArcGIS_button)).get(0));
		// Before any group is expanded only the three group headers are shown, each labelled root.
		assertEquals(Arrays.asList("root", "root", "root"), texts(folders));
		tap(folders, folders.getChildAt(0));
		runServices();
		List<String> shown = texts(folders);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bike Lanes", "School Districts")));
		// Street Trees must stay out of the rows of the expanded folder, so the check proves the
		// list is filtered by folder.
		assertFalse(shown.contains("Street Trees"));

		tap(folders, rowWithText(folders, "Bike Lanes"));
		// Tapping a map row opens a window, and its "Open map" item starts the map screen with the
		// map's item address.
		click(topWindow(), "Open map");
		Intent map = shadowOf(app()).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("http://www.arcgis.com/ArcGIS/mobile/content/items/3b4c5d6e7f8049102b3c4d5e6f7a8b9c", map.getStringExtra("MAPURLS"));
	}
}
