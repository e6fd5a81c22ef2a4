package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Button handler with no action, for dialog buttons that still need a listener.
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}

}
