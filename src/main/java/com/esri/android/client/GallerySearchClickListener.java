/*
 * Click handler that calls openSearch on the GalleryActivity it was constructed with, whichever
 * view was clicked.
 */
package com.esri.android.client;

import android.view.View;

final class GallerySearchClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GallerySearchClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
   
   @Override
   public final void onClick(final View view) {
       this.activity.openSearch();        
    }   
}
