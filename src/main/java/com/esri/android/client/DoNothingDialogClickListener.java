/*
 * Dialog button handler whose click adds nothing to the dialog's own behaviour.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class DoNothingDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface arg0, int arg1) {
  }

}
