/*
 * On a tap in the map list, fetches that row's catalog Item through the activity's adapter and
 * shows quick actions anchored to the tapped view.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.core.internal.catalog.Item;

final class MapListItemClickListener implements AdapterView.OnItemClickListener {
    private ListMapActivity activity;
    
    MapListItemClickListener(final ListMapActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onItemClick(final AdapterView parent, final View v, final int position, final long id)  {
        final Item mapItem = (Item) this.activity.adapter.getItem(position);
        MapUtils.showItemQuickActions(v, mapItem);
    }
}
