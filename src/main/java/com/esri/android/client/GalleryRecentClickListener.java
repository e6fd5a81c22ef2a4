package com.esri.android.client;

import android.view.View;

/**
 * Click handler of the gallery's recent button, which opens query group 8.
 */
final class GalleryRecentClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryRecentClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup8();
   }   
}
