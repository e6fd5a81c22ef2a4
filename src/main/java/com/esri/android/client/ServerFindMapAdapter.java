/*
 * List adapter for the saved mobile servers. It begins with the list FindMapService already holds,
 * and its constructor starts FindMapService with action 9 and a result receiver bound to the
 * server list activity. setItems replaces the list. Each row shows a server's description and
 * address, and the row's remove button hands that server to ServerMapItemClickListener.
 */
package com.esri.android.client;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.android.client.webmap.MobileServer;

import java.util.ArrayList;

final class ServerFindMapAdapter extends BaseAdapter {
  
  final ArcGISServerListActivity activity;
  /**
   * Read from the service when the adapter is built, before the constructor starts its request.
   */
  private ArrayList items = FindMapService.getMobileServers();

  
  public ServerFindMapAdapter(ArcGISServerListActivity arcgisServerListActivity) {
    this.activity  = arcgisServerListActivity;
    Intent findMapService = new Intent(activity.context, FindMapService.class);
    findMapService.putExtra("ACTION", 9);
    findMapService.putExtra("RESULTRECEIVER", new ArcGISServerListActivity.FindMapResultReceiver(activity, new Handler()));
    activity.startService(findMapService);
  }
  
  /**
   * The new list is used as is; rows redraw only after notifyDataSetChanged is called.
   */
  public final void setItems(ArrayList newItems) {
    items = newItems;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    Object o = null;
    // A position out of range gives null instead of an exception, and getView turns that into a
    // hidden empty view.
    try {
      o = items.get(position);
    } catch (IndexOutOfBoundsException ioobe) {
    }
    return o;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    MobileServer server = (MobileServer) getItem(position);
    // A null server gets a fresh hidden View, and the recycled view is not reused.
    if (server == null) {
      view = new View(activity.context);
      view.setVisibility(View.GONE);
    } else {
      LayoutInflater inflater = activity.getLayoutInflater();
      ServerViewHolder viewHolder;
      if (view == null) {
        // New views get inflated, but recycled views get reused
        view = inflater.inflate(R.layout.arcgisserver_findmap_child, null);
        viewHolder = new ServerViewHolder();
        viewHolder.nameView = (TextView) view.findViewById(R.id.webMapTitle);
        viewHolder.urlView = (TextView) view.findViewById(R.id.webMapSummary);
        viewHolder.actionButton = (Button) view.findViewById(R.id.removeArcGISServer);
      } else {
        viewHolder = (ServerViewHolder) view.getTag();
      }

      // The listener is set on every bind, so a recycled row's button refers to the server it now
      // shows.
      viewHolder.actionButton.setOnClickListener(
          new ServerMapItemClickListener(this, server));
      viewHolder.nameView.setText(server.getDescription());
      viewHolder.urlView.setText(server.getAddress());
      view.setTag(viewHolder);
    }

    return view;
  }

}
