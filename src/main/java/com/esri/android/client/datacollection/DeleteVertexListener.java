/*
 * Connects the toolbar's delete-vertex button directly to removeVertex on the controller's edit
 * session.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class DeleteVertexListener implements View.OnClickListener {

  private EditController controller;

  DeleteVertexListener(final EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onClick(final View v) {
    controller.editSession.removeVertex();
  }
}
