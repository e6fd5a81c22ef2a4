package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.EditText;

/* Set the sign-in checkbox to the user's login state after a signinDialog
 * attempt and return focus to the EditText.
 */
final class SignInDialogDismissListener implements DialogInterface.OnDismissListener {
    private DashboardActivity activity;
    private EditText editText;
    
    SignInDialogDismissListener(DashboardActivity a, EditText e) {
      activity = a;
      editText = e;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
      // Runs on every dismissal, whether sign-in worked or not, so afterwards the checkbox matches
      // ArcGISApp.isLoggedIn().
      activity.signInButton.setChecked(ArcGISApp.isLoggedIn());
      editText.requestFocus();
    }
  }
