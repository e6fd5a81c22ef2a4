package com.esri.android.client;

import android.content.DialogInterface;

final class FindMapDialogClickListener implements DialogInterface.OnClickListener {

  private FindMapActivity activity;
  
  FindMapDialogClickListener(FindMapActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    // Clears the signed-in state, then notifies the adapter so the list redraws without the
    // signed-in rows.
    activity.adapter.setSignedIn(false);
    activity.adapter.notifyDataSetChanged();
  }

}
