/*
 * When the group at row type 3 collapses, the adapter goes back to mode 0 and refreshes, restoring
 * the default group titles.
 */
package com.esri.android.client;

import android.widget.ExpandableListView;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

	private FindMapActivity activity;
	
	GroupCollapseListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onGroupCollapse(int groupPosition) {
		if (activity.getRowType(groupPosition) == 3) {
			activity.adapter.setMode(0);
			activity.adapter.notifyDataSetChanged();	
		}
	}

}
