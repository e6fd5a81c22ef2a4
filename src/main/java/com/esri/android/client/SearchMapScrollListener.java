package com.esri.android.client;

import android.widget.AbsListView;

/**
 * Class for handling the event of the user scrolling down the Query a map
 * results. Fetches additional results as necessary.
 * 
 */
final class SearchMapScrollListener implements AbsListView.OnScrollListener {
	private SearchMapActivity activity;
	/**
	 * Fixed at construction and never changed here, so a listener built with true never starts a
	 * query.
	 */
	private boolean loading;

	SearchMapScrollListener(SearchMapActivity activity, boolean loading) {
		this.activity = activity;
		this.loading = loading;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemCount = firstVisibleItem + visibleItemCount;

		// Once the last row is visible, a query task starts unless loading is set or the search is
		// done.
		if (lastItemCount >= totalItemCount) {// this must be the last visible
			if (!loading && !activity.searchDone) {
				activity.loadMoreResults();
			}
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
