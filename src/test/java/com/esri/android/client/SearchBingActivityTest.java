/*
 * Checks the place search screen, opened the way the map's search box opens it. search() builds an
 * ACTION_SEARCH intent with the query and an APP_DATA bundle holding the map's spatial reference
 * id and map URL. It then waits until the candidates list becomes visible. One test picks a
 * candidate and checks that the id and URL come back on the intent that opens the map screen. The
 * other checks that a query with no matches shows one placeholder row that starts nothing. The
 * PlatformDialogs shadow is active for the whole class.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.await;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.savedSearches;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApptestServersSupport.PlatformDialogs.class)
public class SearchBingActivityTest {

	/** Searches as the map's search box does, and waits for the candidates list. */
	private static ListView search(String query) throws Exception {
		// The app data holds the values the map screen hands to the search; both must come back on
		// the result that opens the map.
		Bundle appData = new Bundle();
		// The same 102100 is later asserted as the picked candidate's spatial reference id.
		appData.putInt("WKID_FROM_MAP", 102100);
		appData.putString("MAPURLS", "http://www.arcgis.com/home/item.html?id=c03a526d94704bfb839445e80de95495");
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app(), SearchBingActivity.class)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
		SearchBingActivity activity = Robolectric.buildActivity(SearchBingActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.searchMapListView);
		// Polls until the list turns visible, which is how the screen marks the search as
		// finished; the assertion fails if that never happens in time.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		}));
		// Idling lets the list lay out its row views before the caller reads their texts.
		idle();
		return list;
	}

	@Test
	public void aPlaceSearchListsTheCandidatesAndOpensThePickedOneOnTheMap() throws Exception {
		ListView list = search("Springfield");
		List<String> shown = texts(list);
		// The adapter holds six rows, of which only three are checked by name.
		assertEquals("address and place candidates", 6, list.getAdapter().getCount());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Springfield, Illinois, United States",
				"Springfield, Massachusetts, United States", "Springfield, Missouri, United States")));
		// A search that succeeds saves one recent query; the save may land later, so the test
		// waits for it.
		assertTrue(await(savedSearches(1)));

		// Picking position 0 should yield a candidate named after the first shown text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), open.getComponent().getClassName());
		FindPlaceCandidate picked = (FindPlaceCandidate) open.getParcelableExtra("SELECTED_SEARCH_RESULT");
		assertEquals(shown.get(0), picked.getName());
		assertEquals(102100, picked.getSpatialReference().getID());
		assertEquals("http://www.arcgis.com/home/item.html?id=c03a526d94704bfb839445e80de95495", open.getStringExtra("MAPURLS"));
	}

	@Test
	public void aSearchThatFindsNothingShowsOneRowThatOpensNothing() throws Exception {
		ListView list = search("Atlantis");
		// With no matches, the list holds exactly one placeholder row.
		assertEquals(Arrays.asList("No results found"), texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the placeholder only shows a toast; the next assertion confirms that no activity
		// was started.
		assertEquals("Nothing found. Try another query", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
