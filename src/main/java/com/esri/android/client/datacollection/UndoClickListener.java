/*
 * Undoes the last step of the edit session, unless an existing feature is being edited and its
 * session has no points.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class UndoClickListener implements View.OnClickListener {
  
  private EditController activity;
  
  UndoClickListener(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void onClick(View v) {
    
    // Check whether there are any edits to save
    if (activity.editMode != EditMode.EDIT_EXISTING || 
        activity.editSession.getPointCount() > 0) {
      
      // In any other edit mode, undo runs even when the session has zero points.
      activity.editSession.undo();
    }
  }
}
