/*
 * Checks the signed-in user's maps screen under Robolectric, against the test servers that
 * ApptestServersSupport drives. The test signs in, builds the activity with the same credentials
 * as extras, and runs the services the activity started so the root maps load. It then switches to
 * the folders tab and taps its single folder, which loads the maps that folder holds. A map kept
 * in the folder must not show at the root, only after the folder is opened.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.rowWithText;
import static com.esri.android.client.ApptestServersSupport.runServices;
import static com.esri.android.client.ApptestServersSupport.tap;
import static com.esri.android.client.ApptestServersSupport.signIn;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ApptestServersSupport.PlatformTabActivity.class, ApptestServersSupport.PlatformTabHost.class,
		ApptestServersSupport.PlatformTabSpec.class })
public class MyMapTabActivityTest {

	@Test
	public void signedInUserSeesRootMapsThenOpensAFolder() throws Exception {
		// Signs in before the activity is created, with the user name and password that the intent
		// also carries.
		signIn("jsmith", "trail-map-7");
		Intent intent = new Intent(app(), MyMapTabActivity.class).putExtra("USERNAME", "jsmith").putExtra("PASSWORD", "trail-map-7");
		MyMapTabActivity activity = Robolectric.buildActivity(MyMapTabActivity.class, intent).setup().get();
		// The root maps come from services the activity started, so these must run before the list
		// is read.
		runServices();
		ListView maps = (ListView) activity.findViewById(R.id.myMapListView);
		// The shown texts are the failure message, so a failed check prints what the list held.
		assertTrue(texts(maps).toString(), texts(maps).containsAll(Arrays.asList("Survey Notes", "Crew Assignments")));
		// This map belongs to the Projects folder, so the root list must not hold it.
		assertFalse(texts(maps).contains("Draft Survey"));

		// Tab index 1 is the folders tab, and idling lets the switch finish before its list is
		// read.
		activity.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		idle();
		ExpandableListView folders = (ExpandableListView) activity.findViewById(R.id.myGroupListView);
		assertEquals(Arrays.asList("Projects"), texts(folders));
		// Tapping the folder row starts a load of its maps, which the next runServices call
		// completes.
		tap(folders, rowWithText(folders, "Projects"));
		runServices();
		assertTrue(texts(folders).toString(), texts(folders).contains("Draft Survey"));
	}
}
