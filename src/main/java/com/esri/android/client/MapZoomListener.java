/*
 * Zoom listener that asks its MapViewActivity to resync the scale after each zoom. Nothing happens
 * before a zoom, and the pivot and factor are ignored.
 */
package com.esri.android.client;

import com.esri.android.map.event.OnZoomListener;

final class MapZoomListener implements OnZoomListener {
    private MapViewActivity activity;
    
    MapZoomListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }

    @Override
	public final void postAction(final float pivotX, final float pivotY, final double factor) {
		this.activity.resyncScale();
	}

    @Override
    public final void preAction(final float pivotX, final float pivotY, final double factor) {}
}
