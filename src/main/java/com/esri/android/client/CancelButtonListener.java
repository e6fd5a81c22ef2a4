package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Class to cancel a dialog when the user clicks "Cancel".
 * 
 */
final class CancelButtonListener implements DialogInterface.OnClickListener {

	/**
	 * cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
