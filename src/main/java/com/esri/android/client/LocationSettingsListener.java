/*
 * Dialog button handler that opens the system location source settings screen on top of a
 * MapViewActivity.
 */
package com.esri.android.client;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

final class LocationSettingsListener implements DialogInterface.OnClickListener  {
    private MapViewActivity activity;

    LocationSettingsListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(final DialogInterface arg0, final int arg1) {
    	try {
    		this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    	} catch (ActivityNotFoundException ex) {
    		// Reached when no activity handles that settings action; a long toast shows the no_gps
    		// string instead of letting the exception escape.
    		Toast.makeText(this.activity, 
    			this.activity.getResources().getString(R.string.no_gps), 
    			Toast.LENGTH_LONG).show();
    	}
    }
}
