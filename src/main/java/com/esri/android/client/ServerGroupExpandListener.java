/*
 * Keeps at most one group open. When a group expands, it collapses every other position and then
 * asks the activity to search the expanded group.
 */
package com.esri.android.client;

import android.widget.ExpandableListView;

final class ServerGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    private ArcGISServerActivity activity;
    private ExpandableListView groupList;

    ServerGroupExpandListener(ArcGISServerActivity activity, ExpandableListView groupList) {
        this.activity = activity;
        this.groupList = groupList;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        for (int i = 0; i < this.groupList.getCount(); i++) {
            if (i != groupPosition) {
                this.groupList.collapseGroup(i);
            }
        }
        // The search runs only after the collapses, so the searched group is the only one left
        // open.
        this.activity.searchGroup(groupPosition);
    }
}
