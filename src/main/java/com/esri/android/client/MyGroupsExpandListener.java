package com.esri.android.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.FindMapService;

// expands the list to show the items in the group - requests the items 
final class MyGroupsExpandListener implements ExpandableListView.OnGroupExpandListener {

	private MyGroupsActivity activity = null;
	
	MyGroupsExpandListener(MyGroupsActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onGroupExpand(int groupPosition) {
		// collapse other groups - simulates radio button behavior
		for(int gIndex = 0; gIndex < activity.groupList.getCount(); gIndex++) {
			// Collapsing every other group keeps at most one group open.
			if(gIndex != groupPosition) {
				activity.groupList.collapseGroup(gIndex);
			}
		}
		// load the search results
		Cursor groupCursor = (Cursor) activity.childCursors.get(groupPosition);
		// A non-null cursor means the group's items are already present, so no request is sent.
		if(groupCursor == null) {
			Intent mapServiceIntent = new Intent(activity, FindMapService.class);
			// new Handler() binds to the calling UI thread's looper, so results are delivered on
			// the UI thread.
			mapServiceIntent.putExtra("RESULTRECEIVER", new MyGroupsActivity$SearchMapResultReceiver(activity, new Handler()));
			mapServiceIntent.putExtra("GROUP", groupPosition);
			mapServiceIntent.putExtra("ACTION", 1);
			activity.startService(mapServiceIntent);	
		}
	}

}
