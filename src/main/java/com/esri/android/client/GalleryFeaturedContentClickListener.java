package com.esri.android.client;

import android.view.View;

/**
 * Click handler of the gallery's featured content button, which opens query group 4.
 */
final class GalleryFeaturedContentClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryFeaturedContentClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View view)  {
        this.activity.openQueryGroup4();
    }
}
