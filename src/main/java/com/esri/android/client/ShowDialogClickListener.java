/*
 * Opens dialog 0 on the server list activity. AddServerCancelClickListener removes that same
 * dialog id.
 */
package com.esri.android.client;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {

    private ArcGISServerListActivity activity;

    ShowDialogClickListener(ArcGISServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showDialog(0);
    }
}
