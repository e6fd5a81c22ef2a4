/*
 * When a child row in the search map's expandable list is clicked, this reads the row's web map
 * entry from its group's cursor and opens the quick-action pop-up for it.
 */
package com.esri.android.client;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.KeyValuePair;

/**
 * Listens for the user clicking on a child item inside a group.
 * 
 */
final class SearchMapChildClickListener implements
		ExpandableListView.OnChildClickListener {
	private SearchMapActivity activity;

	SearchMapChildClickListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// Loading and no-result placeholder rows have no entry behind them, so their clicks are
		// swallowed. Returning true marks every click as handled.
		if (view == null || view.getId() == R.id.findmap_loading
				|| view.getId() == R.id.no_search_result_found_view) {
			return true;
		}
		// groupCursors is indexed by group position, and childPosition is the row within that
		// cursor.
		Cursor groupCursor = (Cursor) activity.groupCursors
				.get(groupPosition);
		KeyValuePair entry = MapUtils.readWebMapEntry(groupCursor,
				childPosition);
		MapUtils.showWebMapQuickActions(view, entry);
		return true;
	}
}
