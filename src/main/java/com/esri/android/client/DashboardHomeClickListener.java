package com.esri.android.client;

import android.view.View;

/**
 * Clicking this button opens the gallery.
 */
final class DashboardHomeClickListener implements View.OnClickListener {
  /**
   * Holds the dashboard only to forward the click. It keeps no state of its own.
   */
  private DashboardActivity activity;
  
  DashboardHomeClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Opens the gallery.
   * @param v the view clicked
   */
  @Override
  public final void onClick(View v) {
    activity.openGallery();
  }
}
