package com.esri.android.client;

import android.widget.AbsListView;

/**
 * Class for handling the event of the user scrolling down the Query a map
 * results. Fetches additional results as necessary.
 * 
 */
final class QueryMapScrollListener implements AbsListView.OnScrollListener {
	private QueryMapActivity activity;

	QueryMapScrollListener(QueryMapActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Calls requestMoreResults on every scroll callback that has the last row in view. An empty list
		// also qualifies, since 0 + 0 >= 0.
		int lastItemCount = firstVisibleItem + visibleItemCount;

		if (lastItemCount >= totalItemCount) {// this must be the last visible
			activity.requestMoreResults();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
