package com.esri.android.client;

import android.view.View;

/**
 * Click handler of the gallery's most popular button, which opens query group 5.
 */
final class GalleryMostPopularClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryMostPopularClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup5();
   }
}
