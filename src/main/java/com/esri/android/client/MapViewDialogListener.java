/*
 * Dialog button handler that calls setMeasureChecked(true) on its MapViewActivity for any button,
 * the opposite of CollectToolsDialogListener, which passes false.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class MapViewDialogListener implements DialogInterface.OnClickListener  {
    private MapViewActivity activity;

    MapViewDialogListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }
        
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
    	this.activity.setMeasureChecked(true);
    	return;
    }
}
