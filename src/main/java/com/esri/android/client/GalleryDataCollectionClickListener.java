/*
 * Click handler that calls openCollectionSamples on the GalleryActivity it holds and ignores the
 * clicked view.
 */
package com.esri.android.client;

import android.view.View;

final class GalleryDataCollectionClickListener implements View.OnClickListener  {
    private GalleryActivity activity;
    
    GalleryDataCollectionClickListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
	public final void onClick(final View v)  {
        this.activity.openCollectionSamples();
	}
}
