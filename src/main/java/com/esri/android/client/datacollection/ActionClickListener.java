/*
 * Forwards each click on the view it is attached to to the edit controller, which starts a new
 * feature.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
  
  private EditController activity;
  
  ActionClickListener(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(View v) {
    
    activity.startNewFeature();
  }
}
