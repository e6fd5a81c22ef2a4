/*
 * Tests the favorites list for a user who is not signed in: favorites are added through
 * ArcGISApp.addFavorite2, then the screen is opened, its services run and its list laid out
 * through BrowseSupport before any rows are read. One test removes a row through its row action
 * and checks that both the app and the list drop it; the other adds an id the test expects to fail
 * to load and checks that it is dropped with a toast.
 */
package com.esri.android.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The list of my favorite maps. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesActivityTest {

	/** Opens the favorites screen as the dashboard does for a user who is not signed in. */
	private static MyFavoritesActivity open() {
		Intent intent = new Intent().setClassName(MyFavoritesActivity.class.getPackage().getName(),
				MyFavoritesActivity.class.getName());
		MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class, intent).setup().get();
		// runServices and layout must come before the list's titles are read, as the tests read
		// rows straight after open.
		BrowseSupport.runServices();
		BrowseSupport.layout(favorites);
		return favorites;
	}

	@Test
	public void theFavoritesAreListedAndOneCanBeRemovedFromTheList() throws Exception {
		BrowseSupport.app();
		ArcGISApp.addFavorite2("2a3b4c5d6e7f48091a2b3c4d5e6f7a8b");
		ArcGISApp.addFavorite2("4c5d6e7f80914a213c4d5e6f7a8b9c0d");
		MyFavoritesActivity favorites = open();
		ListView list = (ListView) favorites.findViewById(R.id.searchMapListView);
		List<String> titles = BrowseSupport.titles(list);
		// The rows show map titles rather than ids; the full title list is the failure message.
		assertTrue(titles.toString(), titles.contains("Park Locations") && titles.contains("Flood Zones"));
		int row = titles.indexOf("Flood Zones");
		BrowseSupport.action(BrowseSupport.tapRow(list, row), "Remove from favorites").performClick();
		// Laying out again makes the list reflect the removed row before it is read.
		BrowseSupport.layout(favorites);
		assertFalse(ArcGISApp.isFavorite("4c5d6e7f80914a213c4d5e6f7a8b9c0d"));
		assertFalse(BrowseSupport.titles(list).contains("Flood Zones"));
		assertTrue(BrowseSupport.titles(list).contains("Park Locations"));
	}

	@Test
	public void aFavoriteThatNoLongerExistsIsDroppedWithAMessage() throws Exception {
		BrowseSupport.app();
		ArcGISApp.addFavorite2("00000000000000000000000000000000");
		open();
		// The favorite that failed to load is removed, and the toast only has to begin with
		// cannot_load_map_from_favorites, so it may carry more text.
		assertFalse(ArcGISApp.isFavorite("00000000000000000000000000000000"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.startsWith(BrowseSupport.app().getString(R.string.cannot_load_map_from_favorites)));
	}
}
