/*
 * Click handler that makes the same openMapView call as the reload handler, passing the activity's
 * mapUrls, user and password read at click time.
 */
package com.esri.android.client;

import android.view.View;

final class MapDetailsRetryListener implements View.OnClickListener {
    private MapDetailsActivity activity;
    
    MapDetailsRetryListener(final MapDetailsActivity theActivity) {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View v) {
        this.activity.openMapView(this.activity.mapUrls, this.activity.user, this.activity.password);
    }
}
