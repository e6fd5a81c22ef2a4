/*
 * Restores the map controls when the template chooser is cancelled: measure is unchecked and the
 * collect and measure toggles are enabled again, which is part of what resetEditUi restores.
 */
package com.esri.android.client.datacollection;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

  private EditController controller;

  CancelListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    controller.activity.setMeasureChecked(false);
    controller.activity.setCollectEnabled(true);
    controller.activity.setMeasureToggleEnabled(true);
  }

}
