/*
 * Relays map status changes to MapViewActivity.updateStatus when they come from the activity's own
 * mapView or from any Layer; all other sources are dropped.
 */
package com.esri.android.client;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;

final class MapViewStatusListener implements OnStatusChangedListener {
    private MapViewActivity activity;
    
    MapViewStatusListener(final MapViewActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
	public final void onStatusChanged(final Object source, final STATUS status) {
	    // This is an identity check, so only that exact mapView instance passes without being a
	    // Layer.
	    if (this.activity.mapView != source) {
			if (!(source instanceof Layer)) {
				return;
			}
		}
		this.activity.updateStatus(source, status);
	}
}
