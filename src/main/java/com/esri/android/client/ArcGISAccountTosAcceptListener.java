/*
 * Click handler for the terms-of-service accept button: it disables that button, then asks the
 * account activity to register the account.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.Button;

final class ArcGISAccountTosAcceptListener implements View.OnClickListener {

  private ArcGISAccountActivity accountActivity;
  
  ArcGISAccountTosAcceptListener(ArcGISAccountActivity a) {
    accountActivity = a;
  }
  
  @Override
  public final void onClick(View v) {
    ((Button) accountActivity.findViewById(R.id.ags_online_tos_accept)).setEnabled(false);
    accountActivity.registerAccount();
  }

}
