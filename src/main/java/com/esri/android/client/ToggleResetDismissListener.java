/*
 * Whenever a dialog is dismissed, by any route, unchecks the addagsserverButton toggle of the
 * server list activity, so the toggle follows the closed dialog.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class ToggleResetDismissListener implements DialogInterface.OnDismissListener {

    private ArcGISServerListActivity activity;

    ToggleResetDismissListener(ArcGISServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ((ToggleButton) this.activity.findViewById(R.id.addagsserverButton)).setChecked(false);
    }
}
