package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Class for handling what happens when the user clicks on an item from Bing
 * query results.
 * 
 */
final class SearchBingItemClickListener implements
		AdapterView.OnItemClickListener {
	private SearchBingActivity activity;

	SearchBingItemClickListener(SearchBingActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View v, int pos, long id) {
		String noResults = activity.getResources().getString(
				R.string.no_results);
		// The placeholder added when a search finds nothing is recognised only by its name
		// matching no_results. A real candidate with that exact name would be refused as well.
		if (!noResults.equals(activity.adapter.getCandidate(pos).getName())) {
			activity.openSelectedResult(pos);
		} else {
			Toast.makeText(activity.getApplicationContext(),
					R.string.try_another_query, Toast.LENGTH_LONG).show();
		}
	}
}
