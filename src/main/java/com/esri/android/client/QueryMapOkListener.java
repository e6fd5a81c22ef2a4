package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Dialog button listener that starts a new map query, or restarts the running
 * one.
 * 
 */
final class QueryMapOkListener implements DialogInterface.OnClickListener {
	private QueryMapActivity activity;

	QueryMapOkListener(QueryMapActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// While a search is running, its data and views are cleared before the service is queried
		// again. Otherwise startSearch begins one.
		if (activity.searching) {
			activity.clearDataAndViewForNewSearch();
			activity.requestMoreResults();// create thread and capture results
		} else {
			activity.startSearch();
		}
	}
}
