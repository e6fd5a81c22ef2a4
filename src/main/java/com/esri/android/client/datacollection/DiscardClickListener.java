/*
 * Closes the attribute dialog at once when nothing was changed; when the dialog is marked
 * modified, it shows dialog 10 instead of dismissing.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class DiscardClickListener implements View.OnClickListener {

  private EditController controller;

  DiscardClickListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    if (controller.attributeDialog.isModified()) {
      controller.activity.showDialog(10);
    } else {
      controller.attributeDialog.dismiss();
    }
  }
}
