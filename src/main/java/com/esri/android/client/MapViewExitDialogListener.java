/*
 * Dialog button handler that calls exitMapView on its MapViewActivity for any button.
 * StatusErrorDialogListener makes the same call, but only for statuses that are not layer
 * failures.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class MapViewExitDialogListener implements DialogInterface.OnClickListener  {
    private MapViewActivity activity;

    MapViewExitDialogListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
        return;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        this.activity.exitMapView();
        return;
    }
}
