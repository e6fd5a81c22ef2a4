/*
 * Dialog button handler that starts the account activity in register mode, passing the user name
 * and password last stored on the dashboard as extras.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.content.Intent;

final class DashboardRegisterAccountClickListener implements DialogInterface.OnClickListener {
  private DashboardActivity activity;
  
  DashboardRegisterAccountClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int button) {
    Intent intent = new Intent();
    intent.setClassName(ArcGISAccountActivity.class.getPackage().getName(),
        ArcGISAccountActivity.class.getName());
    intent.putExtra("ACCOUNT_ACTION",
        "ACCOUNT_ACTION_REGISTER");
    intent.putExtra("ACCOUNT_USERNAME",
        activity.userName);
    intent.putExtra("ACCOUNT_PASSWORD",
        activity.password);
    // The result comes back to the dashboard under request code 43. No null check is made here, so
    // the extras carry whatever the fields hold.
    activity.startActivityForResult(intent, 43);
  }
}
