/*
 * Drives the map details screen under Robolectric, reaching it either by tapping the Details
 * action of a featured-map row through BrowseSupport or by setting the shared item with
 * MapDetailsActivity.setItem and building the activity directly. The tests check the shown fields
 * and layer list, that the view button starts MapViewActivity and finishes the details, how the
 * favorite toggle writes to ArcGISApp and its preferences files, and that a missing item closes
 * the screen with a toast. The signed-in test logs out in a finally block so the app is left
 * signed out whatever the assertions do.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The details of a map and its favorite toggle. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailsActivityTest {

	/**
	 * Item id of the City Streets map; the favorite checks and the expected MAPURLS value are
	 * keyed by it.
	 */
	private static final String CITY_STREETS = "c03a526d94704bfb839445e80de95495";

	/** Opens the details of the first featured map through its quick action. */
	private static MapDetailsActivity openDetails() throws Exception {
		QueryMapActivity query = BrowseSupport.openCategory(R.id.featuredContent);
		ListView list = (ListView) query.findViewById(R.id.searchMapListView);
		// indexOf gives -1 when the featured list has no City Streets row, so the tap below relies
		// on that title being listed.
		int row = BrowseSupport.titles(list).indexOf("City Streets");
		BrowseSupport.action(BrowseSupport.tapRow(list, row), "Details").performClick();
		// The intent the quick action started is reused, so the details screen gets the same
		// extras the app would pass it.
		Intent intent = BrowseSupport.awaitActivity();
		return Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
	}

	private static String text(MapDetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailsShowTheMapsDescriptionAndLayersAndOpenTheMap() throws Exception {
		MapDetailsActivity details = openDetails();
		assertEquals("City Streets", text(details, R.id.webMapTitle));
		assertEquals("By: cartographer", text(details, R.id.webMapOwner));
		assertEquals("1 out of 5", text(details, R.id.numberOfRatings));
		assertEquals("streets, basemap", text(details, R.id.webMapTags));
		// The extent text is tab-aligned; only its first line, the left edge of -180, is checked,
		// and the whole text is the failure message.
		assertTrue(text(details, R.id.webMapExtent), text(details, R.id.webMapExtent).startsWith("Left:   \t\t-180\n"));
		// Layer contents load in the background, so the main looper is idled with 25 ms sleeps
		// until the loading text is replaced, for at most 400 rounds (about 10 s of sleeping)
		// before the assertion reports what is shown.
		for (int i = 0; i < 400 && text(details, R.id.webMapContents).equals(details.getString(R.string.loading)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("Streets", text(details, R.id.webMapContents));
		details.findViewById(R.id.viewButton).performClick();
		Intent open = BrowseSupport.nextActivity();
		assertEquals(MapViewActivity.class.getName(), open.getComponent().getClassName());
		// The map screen receives the portal item page address built from the item id, not the
		// bare id.
		assertEquals("http://www.arcgis.com/home/item.html?id=" + CITY_STREETS, open.getStringExtra("MAPURLS"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void theToggleAddsAndRemovesTheFavorite() throws Exception {
		MapDetailsActivity details = openDetails();
		ToggleButton toggle = (ToggleButton) details.findViewById(R.id.favoritesButton);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertTrue(ArcGISApp.isFavorite(CITY_STREETS));
		// The favorite is checked both through ArcGISApp and in the ArcGISApp_Favorites
		// preferences file, so a toggle that only changed the in-memory state would fail.
		assertTrue(details.getSharedPreferences("ArcGISApp_Favorites", Context.MODE_PRIVATE).contains(CITY_STREETS));
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertFalse(ArcGISApp.isFavorite(CITY_STREETS));
		assertFalse(details.getSharedPreferences("ArcGISApp_Favorites", Context.MODE_PRIVATE).contains(CITY_STREETS));
	}

	@Test
	public void aFavoriteIsKeptForTheSignedInUserOrTheMobileServerItCameFrom() throws Exception {
		ArcGISApp app = (ArcGISApp) BrowseSupport.app();
		// setItem plus a hand-built intent skip the browse screens; the MAPURLS extra points at a
		// mobile content server rather than the portal.
		MapDetailsActivity.setItem(MapUtils.getItem(CITY_STREETS, null, null, null));
		Intent intent = new Intent().setClassName(app, MapDetailsActivity.class.getName())
				.putExtra("MAPURLS", "http://mobile.example.com/arcgis/mobile/content/items/" + CITY_STREETS);
		MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.favoritesButton).performClick();
		// For a mobile-server item the server root, the MAPURLS value with its trailing
		// content/items/<id> part removed, is stored under the item id in a separate preferences
		// file.
		assertEquals("http://mobile.example.com/arcgis/mobile", app.getSharedPreferences("ArcGISApp_Favorites_MobileServer",
				Context.MODE_PRIVATE).getString(CITY_STREETS, null));
		details.findViewById(R.id.favoritesButton).performClick();
		assertFalse(ArcGISApp.isFavorite(CITY_STREETS));

		// Logout is in finally so a failed assertion does not leave the app signed in.
		app.login("jsmith", "trail-map-7");
		try {
			intent = new Intent().setClassName(app, MapDetailsActivity.class.getName()).putExtra("USER", "jsmith")
					.putExtra("PASSWORD", "trail-map-7");
			details = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
			details.findViewById(R.id.favoritesButton).performClick();
			// While signed in, the favorite goes to the user's list from getFavoritesAsList2 and
			// not to the local preferences file.
			assertTrue(ArcGISApp.getFavoritesAsList2().contains(CITY_STREETS));
			assertFalse(app.getSharedPreferences("ArcGISApp_Favorites", Context.MODE_PRIVATE).contains(CITY_STREETS));
		} finally {
			app.logout();
		}
		assertFalse(ArcGISApp.isFavorite(CITY_STREETS));
	}

	@Test
	public void withoutAMapTheScreenClosesWithAMessage() throws Exception {
		BrowseSupport.app();
		// With no item set, creating the activity finishes it at once, shows the
		// could_not_open_details toast and leaves the shared item null.
		MapDetailsActivity.setItem(null);
		MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class).setup().get();
		assertTrue(details.isFinishing());
		assertEquals(details.getString(R.string.could_not_open_details), ShadowToast.getTextOfLatestToast());
		assertNull(MapDetailsActivity.getItem());
	}
}
