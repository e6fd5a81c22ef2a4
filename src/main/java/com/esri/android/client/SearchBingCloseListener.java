package com.esri.android.client;

import android.view.View;

/**
 * Simple listener to close this view when the user clicks "Close".
 * 
 */
final class SearchBingCloseListener implements View.OnClickListener {
	private SearchBingActivity activity;

	SearchBingCloseListener(SearchBingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finishing the activity closes the whole search screen.
	 */
	public final void onClick(View v) {
		activity.finish();
	}
}
