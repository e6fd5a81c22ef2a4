/*
 * A dialog click handler that ignores the click.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}

}
