/*
 * Keeps one group open at a time: expanding a group collapses every other position, then asks the
 * activity to load the expanded group.
 */
package com.esri.android.client;

import android.widget.ExpandableListView;

/**
 * Listens for user clicking on a group to open it
 * 
 */
final class SearchMapGroupExpandListener implements
		ExpandableListView.OnGroupExpandListener {
	private SearchMapActivity activity;
	private ExpandableListView listView;

	SearchMapGroupExpandListener(SearchMapActivity activity,
			ExpandableListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	public void onGroupExpand(int groupPosition) {
		// getCount counts visible rows, children included, so it is at least the number of groups
		// and the loop reaches every other group.
		for (int i = 0; i < listView.getCount(); i++) {
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}
		activity.loadGroup(groupPosition);
	}
}
