/*
 * Clears the whole edit session, then sets four toolbar buttons so that undo is the only one left
 * enabled.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class TrashClickListener implements View.OnClickListener {
  
  private EditController activity;

  TrashClickListener(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(View v) {
    
    activity.editSession.clearAll();
    activity.trashButton.setEnabled(false);
    activity.deleteVertexButton.setEnabled(false);
    activity.undoButton.setEnabled(true);
    activity.acceptButton.setEnabled(false);
  }
}
