package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.client.webmap.KeyValuePair;

// shows the quick actions for the selected map in a map tab
final class MapTabItemClickListener implements AdapterView.OnItemClickListener {

	// parent activity
	private MyMapTabActivity activity = null;
	
	MapTabItemClickListener(MyMapTabActivity parent) {
		activity = parent;
	}

	// responds to single clicks
	@Override
	public final void onItemClick(AdapterView av, View view, int index, long id) {
		// The list index is used as the cursor row, so list rows must match mapsCursor order
		// exactly.
		KeyValuePair item = MapUtils.readWebMapEntry(activity.mapsCursor, index);
		MapUtils.showWebMapQuickActions(view, item, activity.username, activity.password);
	}
}
