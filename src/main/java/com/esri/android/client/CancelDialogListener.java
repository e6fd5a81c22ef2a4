/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener  {
    CancelDialogListener()  {
        super();
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        dialog.cancel();
    }
}
