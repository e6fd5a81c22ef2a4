/*
 * Click handler for a dashboard view that sends each click to DashboardActivity.openSearch, with
 * no checks of its own.
 */
package com.esri.android.client;

import android.view.View;

// Clicking this button opens the search.
final class DashboardLoadClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardLoadClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.openSearch();
  }
}
