package com.esri.android.client;

import android.content.Intent;
import android.view.View;

/**
 * Clicking this button immediately opens the active map view activity.
 */
final class DashboardOpenMapViewClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  
  DashboardOpenMapViewClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Opens the active map view activity.
   * @param v the view clicked
   */
  @Override
  public final void onClick(View v) {
    // Bring the map view activity to the front
    Intent resultIntent = new Intent();
    // Explicit component, built from MapViewActivity's package name and class name.
    resultIntent.setClassName(MapViewActivity.class.getPackage().getName(),
        MapViewActivity.class.getName());
    // REORDER_TO_FRONT brings an existing instance of the activity to the front instead of
    // stacking a new copy.
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    activity.startActivity(resultIntent);
  }
}
