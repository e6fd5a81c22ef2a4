/*
 * Dialog button handler for a status error that leaves the map view through exitMapView, unless
 * the status marks a layer failure.
 */
package com.esri.android.client;

import android.content.DialogInterface;

import com.esri.android.map.event.OnStatusChangedListener;

final class StatusErrorDialogListener implements DialogInterface.OnClickListener {
    private MapViewActivity activity;
    private OnStatusChangedListener.STATUS status;
    
    StatusErrorDialogListener(final MapViewActivity theActivity, final OnStatusChangedListener.STATUS theStatus)  {
        this.activity = theActivity;
        this.status = theStatus;
        return;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        // don't exit the map view in case of layer loading failure
        if (this.status != OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED && this.status.getValue() != -3002) {
            // Reached only for statuses other than LAYER_LOADING_FAILED and other than value
            // -3002. theStatus must not be null, because getValue is called on it.
            this.activity.exitMapView();
        }
    }
}
