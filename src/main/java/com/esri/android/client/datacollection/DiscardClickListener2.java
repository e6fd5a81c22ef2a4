package com.esri.android.client.datacollection;

import android.view.View;

final class DiscardClickListener2 implements View.OnClickListener {
  
  private EditController activity;
  
  DiscardClickListener2(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(View v) {
    
    activity.editSession.useCurrentLocation();
  }
}
