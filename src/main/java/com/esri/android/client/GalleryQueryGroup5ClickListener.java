package com.esri.android.client;

import android.view.View;

/**
 * Click handler that opens query group 5 in the gallery activity.
 */
final class GalleryQueryGroup5ClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryQueryGroup5ClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup5();
   }
}
