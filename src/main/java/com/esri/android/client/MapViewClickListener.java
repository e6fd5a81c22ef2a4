/*
 * Click handler that passes the clicked view to onGpsToggleClicked, so the MapViewActivity
 * receives the control that was pressed.
 */
package com.esri.android.client;

import android.view.View;

final class MapViewClickListener  implements View.OnClickListener {
    private MapViewActivity activity;
    
    MapViewClickListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.onGpsToggleClicked(view);
    }
}
