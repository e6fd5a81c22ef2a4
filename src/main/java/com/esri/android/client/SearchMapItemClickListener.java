package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.client.webmap.KeyValuePair;

/**
 * A listener for callback when the user clicks on an item in the map list. It
 * shows the quick actions for the clicked map.
 * 
 */
final class SearchMapItemClickListener implements
		AdapterView.OnItemClickListener {
	private SearchMapActivity activity;

	SearchMapItemClickListener(SearchMapActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Loading and no-result rows are recognised by view id and have no cursor entry. Any other
		// position indexes the activity's cursor directly.
		if (view != null
				&& view.getId() != R.id.findmap_loading
				&& view.getId() != R.id.no_search_result_found_view) {// skip loading and empty rows
			KeyValuePair entry = MapUtils.readWebMapEntry(activity.cursor,
					position);
			MapUtils.showWebMapQuickActions(view, entry);

		}
	}
}
