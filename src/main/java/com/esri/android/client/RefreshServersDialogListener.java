/*
 * On a dialog click, asks FindMapService to remove the activity's pending server. Only when that
 * call returns true does it load the service's current server list into the adapter and redraw the
 * list.
 */
package com.esri.android.client;

import android.content.DialogInterface;

import com.esri.android.client.webmap.FindMapService;

final class RefreshServersDialogListener implements DialogInterface.OnClickListener {

    private ArcGISServerListActivity activity;

    RefreshServersDialogListener(ArcGISServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A false result leaves the list as it was. The cast needs serverAdapter to be a
        // ServerFindMapAdapter.
        if (FindMapService.removeMobileServer(this.activity.pendingServer, this.activity.getApplicationContext())) {
            ((ServerFindMapAdapter) this.activity.serverAdapter).setItems(FindMapService.getMobileServers());
            this.activity.serverAdapter.notifyDataSetChanged();
        }
    }
}
