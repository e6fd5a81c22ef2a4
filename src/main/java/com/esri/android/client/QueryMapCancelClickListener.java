package com.esri.android.client;

import android.content.DialogInterface;

/**
 * A listener for callback when the user clicks "Cancel" on an alert dialog
 * 
 */
final class QueryMapCancelClickListener implements DialogInterface.OnClickListener {

	/**
	 * cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
