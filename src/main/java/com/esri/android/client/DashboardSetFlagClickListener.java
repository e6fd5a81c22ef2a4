package com.esri.android.client;

import android.view.View;

/**
 * Clicking this button turns the sign-in off on the dashboard.
 */
final class DashboardSetFlagClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardSetFlagClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Calls toggleSignIn(false) on the dashboard.
   * @param v the view clicked
   */
  @Override
  public final void onClick(View v) {
    // Always passes false. This listener never turns sign-in on.
    activity.toggleSignIn(false);
  }
}
