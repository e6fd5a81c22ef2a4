/*
 * Click handler that sends every click to the dashboard's openMyMaps, ignoring which view was
 * clicked.
 */
package com.esri.android.client;

import android.view.View;

final class DashboardMapsClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardMapsClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.openMyMaps();
  }
}
