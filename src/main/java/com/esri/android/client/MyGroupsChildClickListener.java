package com.esri.android.client;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.KeyValuePair;

// shows item quick actions for the selected item
final class MyGroupsChildClickListener implements ExpandableListView.OnChildClickListener {
	
	// local copy of the activity
	private MyGroupsActivity activity = null;
	
	MyGroupsChildClickListener(MyGroupsActivity parent) {
		activity = parent;
	}

	// show options for the selected item
	@Override
	public boolean onChildClick(ExpandableListView elv, View view, int groupPosition, int childPosition, long id) {
		// ignore clicks on the loading entry
		if(view.getId() != R.id.findmap_loading) {
			// The group's cursor must exist before any non-loading child can be clicked.
			Cursor childCursor = (Cursor) activity.childCursors.get(groupPosition);
			KeyValuePair item = MapUtils.readWebMapEntry(childCursor, childPosition);
			MapUtils.showWebMapQuickActions(view, item, activity.username, activity.password);		
		} 
		// Every child click is reported handled, including the loading row.
		return true;
	}	
}
