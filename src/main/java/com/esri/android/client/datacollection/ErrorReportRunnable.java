package com.esri.android.client.datacollection;

import android.util.Log;

import com.esri.android.client.R;

final class ErrorReportRunnable implements Runnable {
  
  private EditController activity;
  
  private Throwable error;
  
  ErrorReportRunnable(EditController parent, Throwable t) {
    
    activity = parent;
    error = t;
  }
  
  @Override
  public final void run() {
    
    activity.showProgress(false);

    // Display the error
    String message = null;
    if (error != null) {
      message = error.getMessage();
    }
    
    activity.message = activity.activity.getResources().getString(R.string.edit_fail)
      + ((message != null) ? 
          (" " + activity.activity.getResources().getString(R.string.cause) + ": " + message) 
            : ""); //$NON-NLS-1$ //$NON-NLS-2$
    Log.e("ArcGISApp.DataCollectionTools", activity.message); //$NON-NLS-1$
    // Dialog 2 is built with the message, so a kept one would show the previous error.
    activity.activity.removeDialog(2);
    activity.activity.showDialog(2);
  }
}
