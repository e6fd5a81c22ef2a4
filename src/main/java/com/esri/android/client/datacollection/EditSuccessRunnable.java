/*
 * Runs the success step of an edit, hiding the progress indicator and showing a long toast with
 * the edit-successful text from the controller's activity.
 */
package com.esri.android.client.datacollection;

import android.widget.Toast;

import com.esri.android.client.R;

final class EditSuccessRunnable implements Runnable {
  
  private EditController activity;
  
  EditSuccessRunnable(EditController parent) {
    
    activity = parent;
  }
  
  @Override
  public final void run() {
    
    activity.showProgress(false);
    Toast.makeText(activity.activity, 
        activity.activity.getResources().getString(R.string.edit_successful), 
        Toast.LENGTH_LONG).show();
  }
}
