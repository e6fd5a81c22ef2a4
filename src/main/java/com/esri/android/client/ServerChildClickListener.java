/*
 * Handles taps on web map rows in the server's expandable list. Unless the tapped view is the
 * loading row, it reads the entry at the child position from that group's cursor and opens quick
 * actions for it with the activity's address.
 */
package com.esri.android.client;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

final class ServerChildClickListener implements ExpandableListView.OnChildClickListener {

    private ArcGISServerActivity activity;

    ServerChildClickListener(ArcGISServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (v.getId() != R.id.findmap_loading) {
            MapUtils.showWebMapQuickActions(v, MapUtils.readWebMapEntry((Cursor) this.activity.groupCursors.get(Integer.valueOf(groupPosition)), childPosition), this.activity.address);
        }
        // Returns true for every tap, including the loading row, so the click counts as handled.
        return true;
    }
}
