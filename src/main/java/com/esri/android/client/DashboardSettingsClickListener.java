package com.esri.android.client;

import android.view.View;

final class DashboardSettingsClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardSettingsClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Opens the list of ArcGIS servers.
   * @param v the View clicked
   */
  @Override
  public final void onClick(View v) {
    // A click opens the ArcGIS server list. Nothing here opens a settings screen.
    activity.openArcGISServers();
  }
}
