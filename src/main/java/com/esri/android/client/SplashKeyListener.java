package com.esri.android.client;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Called when a key is dispatched to the alert dialog.
 * 
 */
final class SplashKeyListener implements DialogInterface.OnKeyListener {
	private SplashScreen screen;

	SplashKeyListener(SplashScreen screen) {
		this.screen = screen;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent keyEvent) {
		// Only the back key's down event is consumed. Its up event and all other keys return
		// false.
		if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			dialog.dismiss();
			screen.finish();// close the splash screen
			return true;
		}
		return false;
	}
}
