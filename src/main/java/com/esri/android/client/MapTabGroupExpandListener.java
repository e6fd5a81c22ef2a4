package com.esri.android.client;

import android.widget.ExpandableListView;

// expands the group selected if within a group tab
final class MapTabGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	
	// parent activity
	private MyMapTabActivity activity = null;
	// group list
	private ExpandableListView list = null;
	
	MapTabGroupExpandListener(MyMapTabActivity parent, ExpandableListView listView) {
		activity = parent;
		list = listView;
	}
	
	@Override
	public final void onGroupExpand(int groupPosition) {
		// collapse other groups - emulates radio button behavior
		for(int gIndex = 0; gIndex < list.getCount(); gIndex++) {
			// the newly expanded group must not be collapsed
			if(gIndex != groupPosition) {
				list.collapseGroup(gIndex);
			}
		}
		// Children are requested on every expand; this listener keeps no record of groups already
		// loaded.
		activity.requestFolderItems(groupPosition);
	}
}
