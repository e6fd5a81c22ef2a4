/*
 * Dialog button handler with an empty body; a click adds no action of its own.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int which) {}

}
