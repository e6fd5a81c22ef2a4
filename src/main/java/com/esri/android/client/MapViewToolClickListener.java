/*
 * Click handler that passes the clicked view to onCollectToggleClicked on the MapViewActivity it
 * was built with.
 */
package com.esri.android.client;

import android.view.View;

final class MapViewToolClickListener implements View.OnClickListener  {
    private MapViewActivity activity;
    
    MapViewToolClickListener(final MapViewActivity theActivity) {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View v) {
        this.activity.onCollectToggleClicked(v);
    }
}
