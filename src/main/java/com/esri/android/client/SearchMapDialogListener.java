package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Handles user clicking to continue the last query, if any.
 * 
 */
final class SearchMapDialogListener implements DialogInterface.OnClickListener {
	private SearchMapActivity activity;

	SearchMapDialogListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	/**
	 * During a search, old data and views are cleared before the next query task starts. Otherwise
	 * the request is handled as a new one.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		if (activity.searching) {
			activity.clearDataAndViewForNewSearch();
			activity.loadMoreResults();// start query for next page
		} else {
			activity.startSearch(-1);
		}
	}
}
