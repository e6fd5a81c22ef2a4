package com.esri.android.client;

import android.content.DialogInterface;

final class CheckboxSetCheckedClickListener implements DialogInterface.OnClickListener {
  private DashboardActivity activity;
  
  CheckboxSetCheckedClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Sets checkbox to checked when the dialog button is clicked.
   * @param arg0 on click dialog
   * @param arg1 button if clicked
   */
  @Override
  public final void onClick(DialogInterface arg0, int arg1) {
    // Checks the box whichever button was pressed and whatever the login state. The button
    // argument is ignored.
    activity.signInButton.setChecked(true);
  }
}
