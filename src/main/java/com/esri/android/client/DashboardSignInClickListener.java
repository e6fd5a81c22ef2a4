/*
 * Sign-in button handler: it copies the user name and password from the first view in its array
 * into the dashboard's fields. It starts the map-finding sign-in only when both are non-empty.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.EditText;

final class DashboardSignInClickListener implements View.OnClickListener {
  private DashboardActivity activity;
  private View view[];
  
  DashboardSignInClickListener(DashboardActivity activity, View[] views) {
    this.activity = activity;
    this.view = views;
  }
  
  @Override
  public final void onClick(View v) {
    // These are stored on the activity even when empty, so the fields always hold the latest text.
    activity.userName = ((EditText)view[0].findViewById(R.id.username)).getText().toString();
    activity.password = ((EditText)view[0].findViewById(R.id.password)).getText().toString();
    
    // don't need to do anything if the username/password fields have not been filled out
    if(activity.userName.equals("") && activity.password.equals("")) {
      // no-op
    } else if(activity.userName.equals("") || activity.password.equals("")) {
      // no-op
    } else {
      // Reached only when both strings are non-empty, for example "a" and "b". Other input changes
      // nothing but the stored fields.
      activity.startFindMapService();
    }
  }
}
