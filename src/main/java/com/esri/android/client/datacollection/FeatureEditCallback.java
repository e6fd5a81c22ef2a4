/*
 * Turns the result of a feature edit into follow-up work on the edit controller. The result is a
 * two-dimensional array where the edit mode picks a row: row 0 for NEW, row 1 for DELETE, row 2
 * for EDIT_EXISTING. Only the first entry of that row is read. If the controller holds photo files
 * or selected attachment indices, a successful edit starts one attachment add per file and one
 * batch delete, each reporting through its own callback. Otherwise, success posts a UI update
 * directly, and failures and thrown errors go to the controller's error report.
 */
package com.esri.android.client.datacollection;

import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureEditResult;

import java.io.File;

/**
 * Callback listener for the feature editing task.
 */
final class FeatureEditCallback implements CallbackListener {
  
  /**
   * The edit controller.
   */
  final EditController owner;
  
  /**
   * The edit mode.
   */
  private EditMode editMode;

  /**
   * Constructs the callback.
   * 
   * @param controller the edit controller
   * @param mode edit mode (new, delete, or edit existing)
   */
  FeatureEditCallback(EditController controller, EditMode mode) {
    
    owner = controller;
    editMode = mode;
  }
  
  @Override
  public final void onCallback(Object result) {
    
    FeatureEditResult[][] editResults = (FeatureEditResult[][]) result;
    
    // Check if there are any added or deleted attachments
    if (owner.photoUris.size() > 0 || owner.selectedIndices.size() > 0) {
      
      int objId = -1;
      boolean success = false;
      if (editMode == EditMode.NEW) {
        objId = editResults[0][0].getObjectId();
      }
      else if (editMode == EditMode.EDIT_EXISTING) {
        objId = editResults[2][0].getObjectId();
      }
      
      // The row matching the edit mode supplies both the object id used for the attachment calls
      // and the success flag.
      if (editMode == EditMode.NEW) {
        objId = editResults[0][0].getObjectId();
        success = editResults[0][0].isSuccess();
      }
      else if (editMode == EditMode.DELETE) {
        objId = editResults[1][0].getObjectId();
        success = editResults[1][0].isSuccess();
      }
      else if (editMode == EditMode.EDIT_EXISTING) {
        objId = editResults[2][0].getObjectId();
        success = editResults[2][0].isSuccess();
      }
      else { // unexpected
        return;
      }
      
      if (!success) {
        owner.reportError(null);
        return;
      }
      
      // Add the new attachments
      for (File photoUri : owner.photoUris) {
        // Each file gets its own AttachmentCallback, so one success or failure report may arrive
        // per file.
        owner.featureLayer.addAttachment(objId, photoUri, 
            new AttachmentCallback(this));
      }
      
      // Delete the selected attachments
      if (owner.selectedIndices.size() > 0) {
        
        String tag = "delete attachments " + owner.selectedIndices.size(); //$NON-NLS-1$
        
        int[] intAttachmentIds = new int[owner.selectedIndices.size()];
        
        // Copies the boxed indices into the int array the delete call needs; each entry is passed
        // as an attachment id.
        for (int i = 0; i < owner.selectedIndices.size(); i++) {
          intAttachmentIds[i] = owner.selectedIndices.get(i);
        }
        
        owner.featureLayer.deleteAttachments(objId, intAttachmentIds, 
            new DeleteAttachmentsCallback(this));
      }
    }
    else {
      
      // Check whether there was an error
      boolean success = false;
      if (editMode == EditMode.NEW) {
        success = editResults[0][0].isSuccess();
      }
      else if (editMode == EditMode.DELETE) {
        success = editResults[1][0].isSuccess();
      }
      else if (editMode == EditMode.EDIT_EXISTING) {
        success = editResults[2][0].isSuccess();
      }
      else { // unexpected
        return;
      }
      
      if (success) {
        owner.postUiUpdate();
      }
      else {
        owner.reportError(null);
      }
    } 
  }

  @Override
  public final void onError(Throwable trbl) {
    
    owner.reportError(trbl);
  }
}
