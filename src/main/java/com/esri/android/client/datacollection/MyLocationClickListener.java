/*
 * Button handler that calls useCurrentLocation on the edit controller's edit session.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class MyLocationClickListener implements View.OnClickListener {
  
  /**
   * The editSession field is read at click time, not at construction.
   */
  private EditController activity;
  
  MyLocationClickListener(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(View v) {
    
    activity.editSession.useCurrentLocation();
  }
}
