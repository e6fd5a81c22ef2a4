/*
 * Handles the reply to a batch attachment delete: any reply triggers a UI update, and an error is
 * reported without its exception.
 */
package com.esri.android.client.datacollection;

import com.esri.core.map.CallbackListener;

final class DeleteAttachmentsCallback implements CallbackListener {
  
  private FeatureEditCallback parent;
  
  DeleteAttachmentsCallback(FeatureEditCallback parent) {
    
    this.parent = parent;
  }
  
  @Override
  public final void onCallback(Object result) {
    
    parent.owner.postUiUpdate();
  }

  @Override
  public final void onError(Throwable trbl) {
    
    parent.owner.reportError(null);
  }
}
