/*
 * Loads the maps of a tapped server. The row position is stored as selectedIndex and sent to
 * FindMapService as SERVERID, along with action code 4 and a result receiver bound to a Handler on
 * this thread. Dialog 1 is shown just before the service starts.
 */
package com.esri.android.client;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.esri.android.client.webmap.FindMapService;

final class ServerItemClickListener implements AdapterView.OnItemClickListener {

    private ArcGISServerListActivity activity;

    ServerItemClickListener(ArcGISServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.selectedIndex = position;
        Intent intent = new Intent(this.activity, FindMapService.class);
        intent.putExtra("ACTION", 0x4);
        intent.putExtra("RESULTRECEIVER", new ArcGISServerListActivity.FindMapResultReceiver(this.activity, new Handler()));
        intent.putExtra("SERVERID", position);
        this.activity.showDialog(0x1);
        this.activity.startService(intent);
    }
}
