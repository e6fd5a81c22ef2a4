/*
 * Receives the result of adding one attachment and reports back to the edit controller reached
 * through the creating feature edit callback, posting a UI update on success or an error
 * otherwise.
 */
package com.esri.android.client.datacollection;

import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureEditResult;

final class AttachmentCallback implements CallbackListener {
  
  private FeatureEditCallback parent;
  
  AttachmentCallback(FeatureEditCallback parent) {
    
    this.parent = parent;
  }
  
  @Override
  public final void onCallback(Object result) {
    
    FeatureEditResult editResult = (FeatureEditResult) result;
      
    if (editResult.isSuccess()) {
      parent.owner.postUiUpdate();
    }
    else {
      // A failed result carries no exception to pass on, so null is reported.
      parent.owner.reportError(null);
    }
  }

  @Override
  public final void onError(Throwable trbl) {
    
    parent.owner.reportError(trbl);
  }
}
