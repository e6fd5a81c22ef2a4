package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;

/**
 * Startup screen. It begins loading on a SplashTimer thread once a network is available. Until
 * then it keeps showing the no-network dialog.
 */
public class SplashScreen extends Activity {
  boolean isActive = true;

  /* Thread that will load the application. */
  private Thread loaderThread;
  
  /* Prompts the user when no network connection is available. */
  private AlertDialog noInternetDialog;

  static {
    // Runs once, when the class is initialised, so the native GLMapCore library is loaded before
    // any instance exists.
    System.loadLibrary("GLMapCore");
  }
  
  /* Creates the dialog that notifies the user when no network connection
   * is available. */
  final void showNoInternetDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(R.string.no_internet_connection)
    .setMessage(R.string.no_net_try_again)
    .setCancelable(false)
    .setPositiveButton(R.string.settings, new SplashWirelessListener(this))
    .setNeutralButton(R.string.try_again, new SplashDismissListener(this));
    
    noInternetDialog = dialogBuilder.create();
    
    noInternetDialog.show();
    // The dialog is not cancelable, so Back and outside taps do not close it. Key presses go to
    // SplashKeyListener.
    noInternetDialog.setOnKeyListener(new SplashKeyListener(this));
  }

  /* Closes the dialog, then starts loading if a network is available or
   * shows the no-network dialog again. */
  static void retryConnection(SplashScreen screen, DialogInterface dialog) {
    // Both branches cancel the current dialog. With no network, a new dialog replaces it.
    if (MapUtils.isNetworkConnected(screen.getApplicationContext())) {
      dialog.cancel();
      screen.startLoadingThread();
    } else {
      dialog.cancel();
      screen.showNoInternetDialog();
    }
  }

  /* Creates the loader thread and starts it, unless the last one is still running. */
  final void startLoadingThread() {
    // A call while the last thread still runs does nothing, so one thread at most is running, and
    // that is the thread onKeyDown interrupts.
    if (loaderThread != null && loaderThread.isAlive()) {
      return;
    }
    loaderThread = new SplashTimer(this);
    loaderThread.start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    /* Determine if this is the first launch since install. */
    SharedPreferences prefs = getSharedPreferences("ArcGISApp",
        MODE_PRIVATE);

    // A missing key reads as true. The flag is committed before seeding, so the seed data is added
    // once per app data.
    if (prefs.getBoolean("FirstRun", true)) {
      prefs.edit().putBoolean("FirstRun", false).commit();
      // Mode 1 must match the mode of the provider with this authority.
      SearchRecentSuggestions suggestions =
          new SearchRecentSuggestions(this,
              "com.esri.android.client.SearchBingRecentSuggestionsProvider",
              1);

      String[] history = new String[] {"Redlands, CA","Example Maps"};
      for (String item : history) {
        suggestions.saveRecentQuery(item, null);
      }

      String[] maps = new String[] {
          "c03a526d94704bfb839445e80de95495",
          "d5e02a0c1f2b4ec399823fdd3c2fdebd",
          "11742666e55b45b8a508751532d0c1ea",
      "8bf7167d20924cbf8e25e7b11c7c502c"};
      for (String item : maps) {
        ArcGISApp.addFavorite2(item);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    /* The loader thread may not have been started yet. */
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (loaderThread != null) {
        loaderThread.interrupt();
      }
      // Back interrupts the loader, if one was started, and is not passed on to super.onKeyDown.
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume. So each resume with a network starts a fresh loader unless one is
    // still running, after cancelling any open no-network dialog.
    if (MapUtils.isNetworkConnected(getApplicationContext())) {
      if (noInternetDialog != null) {
        noInternetDialog.cancel();
      }
      startLoadingThread();
    } else {
      /* No network, notify the user and wait. */
      if (noInternetDialog == null || !noInternetDialog.isShowing()) {
        showNoInternetDialog();
      }
    }  
  }

}
