package com.esri.android.client;

import android.content.DialogInterface;

// cancels the dialog when the button is pressed
final class MapTabCancelClickListener implements DialogInterface.OnClickListener {

	MapTabCancelClickListener() {
		// do nothing
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel rather than dismiss, so any cancel listener on the dialog also runs.
		dialog.cancel();
	}

}
