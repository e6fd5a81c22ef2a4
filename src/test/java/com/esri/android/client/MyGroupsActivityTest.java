/*
 * Signs in, opens the groups screen with the same credentials in its extras, and walks the
 * expandable list: the groups first, then a group's maps after expanding it and running services,
 * then the window a map row opens, whose first entry must be the Open map action.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.rowWithText;
import static com.esri.android.client.ApptestServersSupport.runServices;
import static com.esri.android.client.ApptestServersSupport.signIn;
import static com.esri.android.client.ApptestServersSupport.tap;
import static com.esri.android.client.ApptestServersSupport.texts;
import static com.esri.android.client.ApptestServersSupport.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGroupsActivityTest {

	@Test
	public void signedInUserOpensAGroupAndGetsActionsForOneOfItsMaps() throws Exception {
		// The app is signed in before the screen starts, and the intent repeats the credentials
		// for the screen.
		signIn("jsmith", "trail-map-7");
		Intent intent = new Intent(app(), MyGroupsActivity.class).putExtra("USERNAME", "jsmith").putExtra("PASSWORD", "trail-map-7");
		MyGroupsActivity activity = Robolectric.buildActivity(MyGroupsActivity.class, intent).setup().get();
		idle();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mygroups);
		assertTrue(texts(list).containsAll(Arrays.asList("Field Crew", "Planning Team")));

		// Tapping a group expands it; runServices lets its maps be fetched before the rows are
		// read.
		tap(list, rowWithText(list, "Field Crew"));
		runServices();
		assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("City Streets", "Park Locations", "Crew Assignments")));

		// Tapping a map row opens a window whose first text is the Open map action.
		tap(list, rowWithText(list, "Park Locations"));
		assertEquals("Open map", texts(topWindow()).get(0));
	}
}
