/*
 * Dialog button handler that closes the dialog with dismiss(), so no cancel listener runs.
 */
package com.esri.android.client.datacollection;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    
    dialog.dismiss();
  }
}
