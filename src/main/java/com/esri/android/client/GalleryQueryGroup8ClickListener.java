package com.esri.android.client;

import android.view.View;

/**
 * Click handler that opens query group 8 in the gallery activity.
 */
final class GalleryQueryGroup8ClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryQueryGroup8ClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup8();
   }   
}
