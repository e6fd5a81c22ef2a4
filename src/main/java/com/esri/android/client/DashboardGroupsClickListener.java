/*
 * Click handler that calls the dashboard's openMyFavorites on every click, ignoring which view was
 * clicked.
 */
package com.esri.android.client;

import android.view.View;

final class DashboardGroupsClickListener implements View.OnClickListener {

  private DashboardActivity activity;
  
  DashboardGroupsClickListener(DashboardActivity act) {
    activity = act;
  }
  
  @Override
  public final void onClick(View v) {
    activity.openMyFavorites();
  }

}
