/*
 * Click handler that starts MapViewActivity from the gallery with an explicit Intent built from
 * that class's package name and full class name.
 */
package com.esri.android.client;

import android.content.Intent;
import android.view.View;

final class GalleryOpenMapListener implements View.OnClickListener  {  
    private GalleryActivity activity;
    
    GalleryOpenMapListener(final GalleryActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View view)  {
        final Intent viewMapIntent = new Intent();
        final Package pkg = MapViewActivity.class.getPackage();
        final String classPath1 = pkg.getName();
        final String classPath2 = MapViewActivity.class.getName();
        viewMapIntent.setClassName(classPath1, classPath2);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MapViewActivity in the task to the
        // front instead of creating another instance.
        viewMapIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.activity.startActivity(viewMapIntent);
    }
}
