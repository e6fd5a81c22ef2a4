/*
 * Dialog button handler whose click does nothing at all, whichever button was pressed.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class DismissNoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
        return;
    }
}
