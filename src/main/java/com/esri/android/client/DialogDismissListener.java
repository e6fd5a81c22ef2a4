package com.esri.android.client;

import android.app.Dialog;
import android.view.View;

/**
 * Listener for callback when the user clicks to dismiss a dialog.
 * 
 */
final class DialogDismissListener implements View.OnClickListener {
	private Dialog dialog;

	DialogDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Dismisses the dialog given at construction, whatever view was clicked.
	 */
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
