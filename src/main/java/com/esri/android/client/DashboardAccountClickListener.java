package com.esri.android.client;

import android.view.View;

/**
 * If a user doesn't have an ArcGIS Account, clicking this button opens the
 * account creation.
 */
final class DashboardAccountClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardAccountClickListener(DashboardActivity activity) {
    this.activity = activity;
  }

  /**
   * Opens ArcGIS Account creation.
   * @param v the View that was clicked
   */
  @Override
  public final void onClick(View v) {
    // All work is delegated to the activity. This listener keeps no state beyond that reference.
    activity.openAccountCreation();
  }
}
