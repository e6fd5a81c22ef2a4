package com.esri.android.client;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Used to catch the done action in the Sign-In page. Immediately results in an attempt
 * to sign into the user's account.
 */
final class DashboardLoginEditorActionListener implements TextView.OnEditorActionListener {
  private DashboardActivity activity;
  private View views[];
  
  DashboardLoginEditorActionListener(DashboardActivity activity, View[] views) {
    this.activity = activity;
    this.views = views;
  }
  
  @Override
  public final boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
    // Only the Done action is handled. Any other action returns false, so the default editor
    // handling goes on.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // views[0] must contain both fields. The values are copied to the activity on every Done,
      // even when they are then rejected.
      activity.userName = ((EditText)views[0].findViewById(R.id.username)).getText().toString();
      activity.password = ((EditText)views[0].findViewById(R.id.password)).getText().toString();
      
      // don't need to do anything if the username/password fields have not been filled out
      if(activity.userName.equals("") && activity.password.equals("")) {
        // no-op
      } else if(activity.userName.equals("") || activity.password.equals("")) {
        // no-op
      } else {
        // Returns true only when both fields are non-empty and the find-map service has been
        // started.
        activity.startFindMapService();
        return true;
      }
    }
    return false;
  }

}
