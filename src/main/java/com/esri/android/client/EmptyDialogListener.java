/*
 * Dialog click handler whose onClick runs no code.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
