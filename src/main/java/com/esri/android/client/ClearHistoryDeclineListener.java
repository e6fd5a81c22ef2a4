package com.esri.android.client;

import android.content.DialogInterface;

/**
 * 
 * Simple listener for callback when the user clicks "No" and wishes to dismiss
 * the current confirm dialog.
 * 
 */
final class ClearHistoryDeclineListener implements DialogInterface.OnClickListener {
	/**
	 * dismiss() rather than cancel(), so no cancel listener runs.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
