/*
 * Click handler that calls toggleFavorite on the MapDetailsActivity given to its constructor and
 * ignores the clicked view.
 */
package com.esri.android.client;

import android.view.View;

final class MapDetailsFavoriteClickListener implements View.OnClickListener {
    private MapDetailsActivity activity;
    
    MapDetailsFavoriteClickListener(final MapDetailsActivity theActivity) {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View v) {
        this.activity.toggleFavorite();        
    }
}
