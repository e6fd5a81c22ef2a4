package com.esri.android.client;

import android.view.View;

/**
 * Click handler of the gallery's most comments button, which opens query group 7.
 */
final class GalleryMostCommentsClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryMostCommentsClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view)  {
       this.activity.openQueryGroup7();
   }
}
