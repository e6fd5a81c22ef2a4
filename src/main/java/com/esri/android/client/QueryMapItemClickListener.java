package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.client.webmap.KeyValuePair;

/**
 * A listener for callback when the user clicks on an item in the map list. It
 * shows the quick actions for the clicked map.
 * 
 */
final class QueryMapItemClickListener implements
		AdapterView.OnItemClickListener {
	private QueryMapActivity activity;

	QueryMapItemClickListener(QueryMapActivity activity) {
		this.activity = activity;
	}

	/**
	 * The list position is used directly as the row index into resultsCursor, so list rows must
	 * match cursor rows one to one and in order.
	 */
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		KeyValuePair entry = MapUtils.readWebMapEntry(activity.resultsCursor,
				position);
		MapUtils.showWebMapQuickActions(view, entry);
	}

}
