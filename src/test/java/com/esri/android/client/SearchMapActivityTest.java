/*
 * Checks the free-text search screen, whose maps tab and groups tab each fill from services the
 * activity starts. search() builds the activity from an ACTION_SEARCH intent, runs those services,
 * and lays out the views so that row children exist. The tests cover three cases. First, the query
 * is saved as a recent suggestion, and the maps of an expanded group stay out of the maps list
 * while that list pages. Second, a query that matches only a group. Third, a new search intent on
 * the same activity, after which expanding a group loads that group's own maps. The LayoutTabHost
 * shadow is active for the whole class.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A free-text search for maps and groups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseSupport.LayoutTabHost.class)
public class SearchMapActivityTest {

	/**
	 * Targets the activity by class name within the app's package, and carries the text as the
	 * search query.
	 */
	private static Intent searchIntent(String text) {
		return new Intent(Intent.ACTION_SEARCH).setClassName(BrowseSupport.app(), SearchMapActivity.class.getName())
				.putExtra(SearchManager.QUERY, text);
	}

	private static SearchMapActivity search(String text) {
		SearchMapActivity activity = Robolectric.buildActivity(SearchMapActivity.class, searchIntent(text)).setup().get();
		// Runs the started loads first, then lays out, because getChildAt returns nothing for rows
		// that are not laid out.
		BrowseSupport.runServices();
		BrowseSupport.layout(activity);
		return activity;
	}

	/**
	 * The row is a visible child index, not an adapter position, so it only works while the list
	 * is laid out and scrolled to the top.
	 */
	private static String groupTitle(ExpandableListView groups, int row, int id) {
		return ((TextView) groups.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void aSearchListsMapsAndGroupsAndAnOpenedGroupsMapsStayOutOfTheMapsTab() throws Exception {
		SearchMapActivity activity = search("map");
		ListView maps = (ListView) activity.findViewById(R.id.searchMapListView);
		assertTrue(BrowseSupport.titles(maps).contains("City Streets"));
		// The recent-suggestions provider keeps each submitted query in its "query" column.
		Cursor saved = activity.getContentResolver().query(
				Uri.parse("content://" + SearchMapRecentSuggestionsProvider.AUTHORITY + "/suggestions"), null, null, null, null);
		assertTrue(saved.moveToFirst());
		assertEquals("map", saved.getString(saved.getColumnIndex("query")));
		// Tab 1 is the groups tab, and it must be current for its list to be laid out.
		activity.getTabHost().setCurrentTab(1);
		ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.searchGroupListView);
		BrowseSupport.layout(activity);
		assertEquals("Field Crew", groupTitle(groups, 0, R.id.arcgisservertext));
		groups.expandGroup(0);
		// Expanding the group starts exactly one service run, the one that loads that group's
		// maps.
		assertEquals(1, BrowseSupport.runServices());
		BrowseSupport.layout(activity);
		// Child row 1 is the first map under the expanded group 0.
		assertEquals("City Streets", groupTitle(groups, 1, R.id.webMapTitle));
		activity.getTabHost().setCurrentTab(0);
		// Selecting the last row, the loading footer, asks for the next page of search results.
		maps.setSelection(maps.getCount() - 1);
		BrowseSupport.layout(activity);
		assertEquals(1, BrowseSupport.runServices());
		// The count of 12 leaves out the footer and holds only search pages, which shows the
		// group's maps were not added to this list.
		assertEquals(12, maps.getCount() - maps.getFooterViewsCount());
	}

	@Test
	public void aSearchFindingOnlyAGroupShowsTheNothingFoundRowAndTheGroup() throws Exception {
		SearchMapActivity activity = search("crew");
		ListView maps = (ListView) activity.findViewById(R.id.searchMapListView);
		// No map titles are shown; the list instead holds the nothing-found view.
		assertEquals(0, BrowseSupport.titles(maps).size());
		assertNotNull(maps.findViewById(R.id.no_search_result_found_view));
		activity.getTabHost().setCurrentTab(1);
		BrowseSupport.layout(activity);
		ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.searchGroupListView);
		// The query matched exactly one group.
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("Field Crew", groupTitle(groups, 0, R.id.arcgisservertext));
	}

	@Test
	public void aNewSearchOnTheResultsScreenLoadsTheMapsOfItsOwnGroups() throws Exception {
		ActivityController<SearchMapActivity> controller = Robolectric.buildActivity(SearchMapActivity.class, searchIntent("crew")).setup();
		BrowseSupport.runServices();
		ExpandableListView groups = (ExpandableListView) controller.get().findViewById(R.id.searchGroupListView);
		controller.get().getTabHost().setCurrentTab(1);
		groups.expandGroup(0);
		assertEquals(1, BrowseSupport.runServices());
		// The new intent reruns the search in the same activity, and that costs one service run.
		controller.newIntent(searchIntent("featured"));
		assertEquals(1, BrowseSupport.runServices());
		BrowseSupport.layout(controller.get());
		// Group 0 is now the new query's group, not the one expanded earlier.
		assertEquals("Esri Featured Content", groupTitle(groups, 0, R.id.arcgisservertext));
		groups.collapseGroup(0);
		groups.expandGroup(0);
		// Expanding again after the collapse starts a fresh load for the new group.
		assertEquals(1, BrowseSupport.runServices());
		BrowseSupport.layout(controller.get());
		// After that load the list lays out exactly one row view.
		assertEquals(1, groups.getChildCount());
	}
}
