package com.esri.android.client;

import android.view.View;

/**
 * Click handler of the gallery's highest rated button, which opens query group 6.
 */
final class GalleryHighestRatedClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryHighestRatedClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup6();
   }
}
