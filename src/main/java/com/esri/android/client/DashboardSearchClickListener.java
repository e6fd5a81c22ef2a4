/*
 * Click handler that calls the dashboard's openMyGroups on every click, ignoring which view was
 * clicked.
 */
package com.esri.android.client;

import android.view.View;

final class DashboardSearchClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardSearchClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.openMyGroups();
  }
  
}
