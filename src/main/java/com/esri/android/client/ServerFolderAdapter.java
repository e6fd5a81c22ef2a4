/*
 * Supplies the group rows of the web map list for one server. The activity's serverId picks a
 * MobileServer from FindMapService's shared list, and each group is one entry of that server's web
 * maps. A group's label is that entry's folder name. Every call looks the server up again, so
 * changes to the shared list appear on the next redraw.
 */
package com.esri.android.client;

import android.content.Context;
import android.view.LayoutInflater;

import com.esri.android.client.webmap.FindMapService;
import com.esri.android.client.webmap.MobileServer;
import com.esri.core.internal.catalog.Folder;

import java.util.HashMap;

final class ServerFolderAdapter extends WebMapExpandableAdapter {

    private ArcGISServerActivity activity;

    public ServerFolderAdapter(ArcGISServerActivity activity, Context context, HashMap cursors, LayoutInflater inflater) {
        super(context, cursors, inflater);
        this.activity = activity;
    }

    @Override
    public final String getGroupName(int position) {
        // Each web map entry must be a Folder, or the cast throws ClassCastException.
        return ((Folder) getGroup(position)).getFolderName();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return ((MobileServer) FindMapService.getMobileServers().get(this.activity.serverId)).getWebMaps().get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // The group count is the size of that server's web map list.
        return ((MobileServer) FindMapService.getMobileServers().get(this.activity.serverId)).getWebMaps().size();
    }
}
