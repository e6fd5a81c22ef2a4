/*
 * A dialog button handler that opens the system wireless settings from the splash screen. If no
 * activity can handle that request, it shows a could-not-start toast and retries the connection
 * with the same dialog.
 */
package com.esri.android.client;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

final class SplashWirelessListener implements DialogInterface.OnClickListener {

	private SplashScreen screen;

	SplashWirelessListener(SplashScreen sc) {
		screen = sc;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			screen.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			String error = screen.getResources().getString(
					R.string.could_not_start);
			Toast.makeText(screen.getApplicationContext(), error,
					Toast.LENGTH_LONG).show();
			// The retry runs only on this failure path; when the settings screen opens, the dialog
			// is left as it is.
			SplashScreen.retryConnection(screen, dialog);
		}
	}
}
