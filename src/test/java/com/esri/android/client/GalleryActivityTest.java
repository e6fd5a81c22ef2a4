/*
 * Opens gallery categories through BrowseSupport. BrowseSupport builds GalleryActivity, clicks a
 * category button, and builds QueryMapActivity from the started intent, with its map requests run
 * and the screen laid out at phone size. One test checks the order and row images of the Highest
 * Rated list. The other checks that both the gallery's map button and the query screen's menu
 * start MapViewActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing map screen is brought
 * forward instead of a new one being stacked.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The public gallery: its categories and the way back to the map. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void highestRatedListsThePublicMapsBestFirstWithThumbnails() throws Exception {
		QueryMapActivity query = BrowseSupport.openCategory(R.id.highestRated);
		assertEquals("Highest Rated", ((TextView) query.findViewById(R.id.ArcGIS_button)).getText().toString());
		ListView list = (ListView) query.findViewById(R.id.searchMapListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Only the first three rows are compared, since the laid-out list may show more.
		assertEquals(Arrays.asList("Flood Zones", "Bike Lanes", "Park Locations"), BrowseSupport.titles(list).subList(0, 3));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.webMapThumbnail).getVisibility());
		// Once the thumbnail has loaded it is visible and the progress bar is hidden as INVISIBLE,
		// not GONE, so the bar still takes up its space in the row.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.webMapProgressBar).getVisibility());
	}

	@Test
	public void theMapButtonAndMenuBringTheMapScreenToTheFront() throws Exception {
		// app() is called before the gallery is built, so the stub server is running first.
		BrowseSupport.app();
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		// The gallery lays itself out anew when the device turns.
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange applies the landscape qualifier to the running screen, whose map
		// button must still work after the new layout.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		controller.get().findViewById(R.id.mapview_button).performClick();
		Intent intent = BrowseSupport.nextActivity();
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		// For the gallery button the flag is checked by mask, so other flags may also be set; for
		// the menu below, the flags must equal it exactly.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		QueryMapActivity query = BrowseSupport.openCategory(R.id.featuredContent);
		assertTrue(shadowOf(query).clickMenuItem(R.id.menu_MapView));
		intent = BrowseSupport.nextActivity();
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
	}
}
