/*
 * Dialog button handler that dismisses dialog id 9 of the MapViewActivity it was built with, for
 * any button clicked.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener  {
    private MapViewActivity activity;

    DismissDialogListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        this.activity.dismissDialog(9);
    }
}
