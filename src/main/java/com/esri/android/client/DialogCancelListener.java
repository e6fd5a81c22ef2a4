/*
 * Dialog button handler that cancels the dialog it belongs to.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
