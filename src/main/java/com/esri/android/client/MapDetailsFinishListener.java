/*
 * Click handler that finishes the MapDetailsActivity it holds, which closes that screen whichever
 * view was clicked.
 */
package com.esri.android.client;

import android.view.View;

final class MapDetailsFinishListener implements View.OnClickListener {

    private MapDetailsActivity activity;
    MapDetailsFinishListener(final MapDetailsActivity theActivity) {
        this.activity = theActivity;
    }
    
	@Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
