/*
 * Closes dialog 0, the same id ShowDialogClickListener opens, by removing it so the activity
 * builds a fresh one next time.
 */
package com.esri.android.client;

import android.view.View;

final class AddServerCancelClickListener implements View.OnClickListener {

    private ArcGISServerListActivity activity;

    AddServerCancelClickListener(ArcGISServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.removeDialog(0);
    }
}
