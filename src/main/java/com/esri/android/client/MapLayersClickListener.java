/*
 * Click handler that calls finishLayerSelection on the MapLayersActivity it was built with, ending
 * the layer selection.
 */
package com.esri.android.client;

import android.view.View;

final class MapLayersClickListener implements View.OnClickListener {
    private MapLayersActivity activity;
    
    MapLayersClickListener(final MapLayersActivity theActivity)  {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finishLayerSelection();
    }
}
