/*
 * Click handler that sends every click on its view to the account activity's cancelAccount,
 * whichever view was clicked.
 */
package com.esri.android.client;

import android.view.View;

final class ArcGISAccountClickListener implements View.OnClickListener {

  private ArcGISAccountActivity activity;
  
  ArcGISAccountClickListener(ArcGISAccountActivity act) {
    activity = act;
  }
  
  @Override
  public final void onClick(View v) {
    activity.cancelAccount();
  }

}
