package com.esri.android.client;

import android.widget.AbsListView;

import com.esri.android.client.webmap.FindMapService;

/**
 * Fetches the next page of results when the user scrolls to the end of the
 * list and more results are available.
 * 
 */
final class SearchMapLoadMoreListener implements AbsListView.OnScrollListener {
	private SearchMapActivity activity;

	SearchMapLoadMoreListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemCount = firstVisibleItem + visibleItemCount;
		// The only guard is FindMapService.hasUnloadedResults(). While more results remain, each
		// scroll callback that reaches the end starts a task.
		if (lastItemCount >= totalItemCount) {// this must be the last visible
			if (FindMapService.hasUnloadedResults()) {
				activity.loadMoreResults();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
