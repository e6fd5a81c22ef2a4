/*
 * Closes dialog 4, the date-time picker built in createDialog, without applying the chosen value
 * to any attribute.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

  private EditController controller;

  DismissDialogListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    controller.activity.dismissDialog(4);
  }
}
