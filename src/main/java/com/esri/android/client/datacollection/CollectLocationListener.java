package com.esri.android.client.datacollection;

import android.view.View;

/**
 * Provides the listener implementation when user click collect location on the attribute view.
 * 
 */
final class CollectLocationListener implements View.OnClickListener {

  private FeatureAttributeAdapter adapter;

  CollectLocationListener(FeatureAttributeAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    // Delegates to the controller; the adapter keeps no location state of its own.
    adapter.controller.reapplyGeometry();
  }

}
