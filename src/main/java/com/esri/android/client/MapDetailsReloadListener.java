/*
 * Click handler that reopens the map view using the activity's mapUrls, user and password fields
 * as they are at click time.
 */
package com.esri.android.client;

import android.view.View;

final class MapDetailsReloadListener implements View.OnClickListener  {
    private MapDetailsActivity activity;
    
    MapDetailsReloadListener(final MapDetailsActivity theActivity)  {
        this.activity = theActivity;
    }

	@Override
	public final void onClick(final View view) {
		this.activity.openMapView(this.activity.mapUrls, this.activity.user, this.activity.password);
	}
}
