/*
 * Opens the featured category and taps the "City Streets" row to bring up its quick action popup.
 * It then uses the actions in turn: add to favorites, remove from favorites, and open map.
 * Favorites are checked through ArcGISApp, and the open-map intent through its extras and flags.
 * Finally it waits until the item's details, fetched in the background, land in
 * MapDetailsActivity's static item.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick actions of a map tapped in a list. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionPopupTest {

	/**
	 * The item id of the map titled "City Streets", paired with that title in the opened intent's
	 * extras.
	 */
	private static final String CITY_STREETS = "c03a526d94704bfb839445e80de95495";

	@Test
	public void aTappedMapCanBeLikedUnlikedAndOpenedOnTheMapScreen() throws Exception {
		QueryMapActivity query = BrowseSupport.openCategory(R.id.featuredContent);
		ListView list = (ListView) query.findViewById(R.id.searchMapListView);
		// The row is found by title, so the test does not depend on where the map sits in the
		// list.
		int row = BrowseSupport.titles(list).indexOf("City Streets");

		BrowseSupport.action(BrowseSupport.tapRow(list, row), "Add to favorites").performClick();
		assertTrue(ArcGISApp.isFavorite(CITY_STREETS));
		// Choosing an action closes the popup, so each later action taps the row again to reopen
		// it.
		assertFalse(shadowOf(BrowseSupport.app()).getLatestPopupWindow().isShowing());
		BrowseSupport.action(BrowseSupport.tapRow(list, row), "Remove from favorites").performClick();
		assertFalse(ArcGISApp.isFavorite(CITY_STREETS));

		// Clears the static item so the wait below can tell when the background fetch has set it.
		MapDetailsActivity.setItem(null);
		BrowseSupport.action(BrowseSupport.tapRow(list, row), "Open map").performClick();
		Intent intent = BrowseSupport.nextActivity();
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.arcgis.com/home/item.html?id=" + CITY_STREETS, intent.getStringExtra("MAPURLS"));
		assertEquals(CITY_STREETS, intent.getStringExtra("MAPID"));
		assertEquals("City Streets", intent.getStringExtra("TITLE"));
		// The flag is tested with a bit mask because other flags may be set on the intent as well.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The item's details are fetched in the background for the map screen's details action.
		for (int i = 0; i < 400 && MapDetailsActivity.getItem() == null; i++) {
			// Each of up to 400 rounds runs the main looper and then sleeps 25 ms, so the fetch
			// has about 10 seconds before the assertion fails.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(CITY_STREETS, MapDetailsActivity.getItem().getId());
	}
}
