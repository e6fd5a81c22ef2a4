package com.esri.android.client;

import android.content.DialogInterface;

final class DashboardSignOutClickListener implements DialogInterface.OnClickListener {
  private DashboardActivity activity;
  
  DashboardSignOutClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Removes the user name and password so we know that user is not logged in
   * @param dialog the on click dialog
   * @param button the button clicked
   */
  @Override
  public final void onClick(DialogInterface dialog, int button) {
    activity.findViewById(R.id.mygroups).setEnabled(false); // disable the account buttons since we signed out
    activity.findViewById(R.id.mymaps).setEnabled(false);
    ((ArcGISApp)activity.getApplication()).logout();
    activity.userName = null;
    activity.password = null;
  }
}
