/*
 * Forwards a dialog button click to ArcGISServerActivity.onServerDialogOk for its activity. The
 * dialog and button arguments are ignored.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class ServerDialogOkListener implements DialogInterface.OnClickListener {

    private ArcGISServerActivity activity;

    ServerDialogOkListener(ArcGISServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArcGISServerActivity.onServerDialogOk(this.activity);
    }
}
