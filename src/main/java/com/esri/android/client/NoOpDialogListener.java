/*
 * Dialog button handler that ignores every click and its button index.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {   
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		return;
	}
}
