package com.esri.android.client;

import android.os.AsyncTask;
import android.view.View;

import java.util.Collections;

/**
 * Task for querying and displaying candidates from Bing search results.
 * 
 */
final class SearchBingTask extends AsyncTask {
	private SearchBingActivity activity;

	SearchBingTask(SearchBingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] query) {
		// Only the first query string is used. A null array or a null first entry leaves the
		// candidates untouched.
		Object[] queries = query;
		if (queries != null) {
			if (queries[0] != null) {
				// The activity's shared list is cleared and refilled on the background thread. The
				// adapter is refreshed only in onPostExecute.
				activity.candidates.clear();
				String q = (String) queries[0];

				// collect candidates for both the user location and the map
				// extent
				activity.findAddressCandidates(q);
				activity.findPlaceCandidates(q);

				// An empty result gets a single placeholder named no_results, which the item click
				// listener refuses to select.
				if (activity.candidates.isEmpty()) {
					activity.candidates.add(new FindPlaceCandidate(activity
							.getResources().getString(R.string.no_results),
							null, null, null, null));
				} else {
					// sort by FindPlaceCandidate's natural ordering
					Collections.sort(activity.candidates);
				}
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread after the list is filled, then swaps the progress view for the
		// results list.
		activity.adapter.notifyDataSetChanged();
		activity.findViewById(R.id.searchMapProgressing).setVisibility(
				View.GONE);
		activity.findViewById(R.id.searchMapListView).setVisibility(
				View.VISIBLE);
	}
}
