/*
 * Dialog button handler that only dismisses the dialog that was clicked.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
  }

}
