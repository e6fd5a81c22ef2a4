package com.esri.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Listens for connectivity broadcasts. When the device has no connectivity, it starts a thread
 * that warns the user unless cancelWait interrupts it first.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
  String logTag = "ArcGISApp_NetworkStateReceiver";
  boolean hasConnectivity;
  
  private Thread waitThread;
  
  @Override
  public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
          hasConnectivity = MapUtils.isNetworkConnected(context);

          NetworkInfo currentNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
          String networkDetail = "Network Type & State: " + currentNetworkInfo.getTypeName() + ", " + currentNetworkInfo.getState().toString();
          String connectivityDetail = "Device has any connectivity? " + hasConnectivity;

          // wait for 5 seconds, if device still has no connectivity, tell user to check the network settings
          waitThread = new NetworkCheckThread(this, context);

          // if device has no connectivity
          if (! hasConnectivity) {
              waitThread.start();
          } // end of if : device has no connectivity
      }
  }
  /*
   * Device has no connectivity for 5 seconds, show a toast.
   */
  final public void showNoConnectivityToast(Context ctx) {
    // Toast needs a Looper on the calling thread, and loop() keeps that thread alive so the toast
    // can show. Each call needs a thread of its own, because prepare() throws if the thread
    // already has a Looper.
    Looper.prepare();
    Toast toast = Toast.makeText(ctx, "Device has had no network connectivity for 5 seconds.\n\n" +
    		"Please check your network settings.", Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
    Looper.loop();
  }
  
  final public void cancelWait() {
    if(waitThread != null) {
      waitThread.interrupt();
    }
  }
}
