/*
 * Lets a dialog button retry the splash screen's connection by passing the screen and the clicked
 * dialog to SplashScreen.retryConnection.
 */
package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Hands the click and its dialog to SplashScreen.retryConnection.
 */
final class SplashDismissListener implements DialogInterface.OnClickListener {
	private SplashScreen screen;

	SplashDismissListener(SplashScreen screen) {
		this.screen = screen;
	}

	public final void onClick(DialogInterface dialog, int id) {
		SplashScreen.retryConnection(screen, dialog);
	}
}
