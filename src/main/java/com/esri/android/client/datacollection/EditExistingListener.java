/*
 * Switches the controller and the attribute dialog into EDIT_EXISTING mode together, then
 * refreshes the dialog's adapter so its rows match the new mode.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class EditExistingListener implements View.OnClickListener {

  private EditController controller;

  EditExistingListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    controller.setEditMode(EditMode.EDIT_EXISTING);
    controller.attributeDialog.applyMode(EditMode.EDIT_EXISTING);
    controller.attributeDialog.refreshAdapter();
  }
}
