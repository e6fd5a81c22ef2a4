package com.esri.android.client;

import android.view.View;

/**
 * Click handler that opens query group 6 in the gallery activity.
 */
final class GalleryQueryGroup6ClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryQueryGroup6ClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup6();
   }
}
