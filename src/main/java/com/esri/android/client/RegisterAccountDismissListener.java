/*
 * Dismiss handler that, once the dialog closes, starts the account activity in register mode with
 * the dashboard's stored user name and password under request code 43.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.content.Intent;

final class RegisterAccountDismissListener implements DialogInterface.OnDismissListener {
  private DashboardActivity activity;
  
  RegisterAccountDismissListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog) {
    // After sign-out both fields are null, so closing the dialog then starts nothing. One missing
    // value also returns early.
    if (activity.userName == null || activity.password == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setClassName(ArcGISAccountActivity.class.getPackage().getName(),
        ArcGISAccountActivity.class.getName());
    intent.putExtra("ACCOUNT_ACTION",
        "ACCOUNT_ACTION_REGISTER");
    intent.putExtra("ACCOUNT_USERNAME",
        activity.userName);
    intent.putExtra("ACCOUNT_PASSWORD",
        activity.password);
    activity.startActivityForResult(intent, 43);
  }
}
