/*
 * Dialog button handler that ends data collection on a MapViewActivity. It resets the edit UI only
 * while the collect tools bar is visible, unchecks measuring, dismisses dialog id 10 and stops the
 * edit session. When exitAfterCancel is set, it then stops auto location and opens the dashboard.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.view.View;

import com.esri.android.client.datacollection.EditController;

final class CollectToolsDialogListener implements DialogInterface.OnClickListener  {
    private MapViewActivity activity;

    CollectToolsDialogListener(final MapViewActivity theActivity)  {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        final View collectBar = this.activity.findViewById(R.id.mapview_collecttoolsbar);
        if (collectBar.getVisibility() == View.VISIBLE) {
            this.activity.getDataCollectionManager().resetEditUi();
        }
        this.activity.setMeasureChecked(false);
        this.activity.dismissDialog(10);
        final EditController manager = this.activity.getDataCollectionManager();
        manager.stopEditSession();
        if (this.activity.exitAfterCancel) {
            // Auto location is stopped before leaving, so it does not keep running behind the
            // dashboard.
            this.activity.stopAutoLocation();
            this.activity.openDashboard();
        }
    }
    
}
