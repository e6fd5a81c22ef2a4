/*
 * Handles the attribute dialog's accept button by closing the dialog first and then handing the
 * sketch and attributes to submitEdits for upload.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class ApplyEditListener implements View.OnClickListener {

  private EditController controller;

  ApplyEditListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    controller.attributeDialog.dismiss();
    controller.submitEdits();
  }
}
