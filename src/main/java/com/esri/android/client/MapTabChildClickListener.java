package com.esri.android.client;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.KeyValuePair;

// shows item quick actions for a child of a group folder within a tab
final class MapTabChildClickListener implements ExpandableListView.OnChildClickListener {

	// parent activity
	private MyMapTabActivity activity = null;
	
	MapTabChildClickListener(MyMapTabActivity parent) {
		activity = parent;
	}

	// lets the user choose actions for the item
	@Override
	public boolean onChildClick(ExpandableListView elv, View view, int groupPosition, int childPosition, long id) {
		// ignore clicks on the loading entry
		if(view.getId() != R.id.findmap_loading) {
			// The group's cursor is read from groupCursors rather than the adapter, so it must
			// already be loaded.
			Cursor groupCursor = (Cursor) activity.groupCursors.get(groupPosition);
			KeyValuePair item = MapUtils.readWebMapEntry(groupCursor, childPosition);
			MapUtils.showWebMapQuickActions(view, item, activity.username, activity.password);		
		} 
		// Every child click is reported handled, loading row included.
		return true;
	}
}
