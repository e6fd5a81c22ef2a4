/*
 * Asks for confirmation through dialog 6, which createDialog builds as the delete prompt, and does
 * nothing when no feature is selected.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

  private EditController controller;

  DeleteClickListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    if (controller.feature != null) {
      controller.activity.showDialog(6); // Confirm deletion
    }
  }
}
