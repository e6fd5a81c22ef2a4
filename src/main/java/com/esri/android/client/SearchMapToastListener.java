package com.esri.android.client;

import android.view.View;
import android.widget.Toast;

/**
 * Class to create a longer toast to the user that assists the user in
 * response to a failed item search.
 * 
 */
final class SearchMapToastListener implements View.OnClickListener {
	private SearchMapActivity activity;

	SearchMapToastListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	/**
	 * The period is added here in code, so the try_another_query string must not end with one.
	 */
	public final void onClick(View arg0) {
		String info = activity.getResources().getString(
				R.string.try_another_query)
				+ ".";
		Toast.makeText(activity.getApplicationContext(), info,
				Toast.LENGTH_LONG).show();
	}
}
