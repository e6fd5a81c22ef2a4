/*
 * Click handler that calls showUnitsDialog on the MapViewActivity it was built with, ignoring the
 * clicked view.
 */
package com.esri.android.client;

import android.view.View;

final class MapViewRefreshListener  implements View.OnClickListener {
    private MapViewActivity activity;
    
    MapViewRefreshListener(final MapViewActivity theActivity) {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.showUnitsDialog();
    }
}
