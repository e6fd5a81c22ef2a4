/*
 * Confirms a discard: on any dialog button it deletes the feature, dismisses the edit popup, then
 * resets the editing UI, in that order.
 */
package com.esri.android.client.datacollection;

import android.content.DialogInterface;

final class DiscardConfirmListener implements DialogInterface.OnClickListener {
  
  private EditController activity;
  
  DiscardConfirmListener(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    
    activity.deleteFeature();
    activity.editSession.dismissPopup();
    activity.resetEditUi();
  }
}
