package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Sync the sign-in checkbox when dismissing the signinDialog to reflect the user
 * logged in/out status.
 */
final class CheckboxSyncDismissListener implements DialogInterface.OnDismissListener {
  private DashboardActivity activity;
  
  CheckboxSyncDismissListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onDismiss(DialogInterface arg0) {
    // The login state is read at dismissal time, so every dismissal leaves the checkbox matching
    // it.
    activity.signInButton.setChecked(ArcGISApp.isLoggedIn());
  }
}
