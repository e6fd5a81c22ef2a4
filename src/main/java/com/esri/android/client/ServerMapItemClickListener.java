/*
 * Click handler for a server row's remove button: it stores that row's server as the activity's
 * pending server, then shows dialog 3.
 */
package com.esri.android.client;

import android.view.View;

import com.esri.android.client.webmap.MobileServer;

final class ServerMapItemClickListener implements View.OnClickListener {

  private ServerFindMapAdapter adapter;
  private MobileServer item;
  
  ServerMapItemClickListener(ServerFindMapAdapter adap, MobileServer mobileServer) {
    adapter = adap;
    item = mobileServer;
  }
  
  @Override
  public final void onClick(View v) {
    adapter.activity.pendingServer = item; 
    adapter.activity.showDialog(3);
  }

}
