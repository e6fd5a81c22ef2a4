/*
 * Works like MapViewAnnotateClickListener but passes true to annotate, again dismissing the popup
 * before the activity acts on the choice.
 */
package com.esri.android.client;

import android.view.View;

final class MapViewAnnotateTrueClickListener implements View.OnClickListener {
    private MapViewActivity activity;
    private QuickActionPopup mapHelper;
    
    MapViewAnnotateTrueClickListener(final MapViewActivity theActivity, final QuickActionPopup helper)  {
        this.activity = theActivity;
        this.mapHelper = helper;
        return;
    }

    @Override
    public final void onClick(final View view) {
        this.mapHelper.dismiss();
        this.activity.annotate(true);
    }
}
