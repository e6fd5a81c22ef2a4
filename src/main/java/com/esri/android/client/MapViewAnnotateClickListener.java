/*
 * Click handler for a QuickActionPopup entry. It dismisses the popup first and then calls
 * annotate(false) on the MapViewActivity; its twin handler passes true instead.
 */
package com.esri.android.client;

import android.view.View;

final class MapViewAnnotateClickListener implements View.OnClickListener {
    private MapViewActivity activity;
    private QuickActionPopup mapHelper;
    
    MapViewAnnotateClickListener(final MapViewActivity theActivity, final QuickActionPopup helper)  {
        this.activity = theActivity;
        this.mapHelper = helper;
        return;
    }

    @Override
    public final void onClick(final View view) {
        this.mapHelper.dismiss();
        this.activity.annotate(false);
    }
}
