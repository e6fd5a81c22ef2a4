/*
 * Dialog click handler with an empty onClick.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class ServerErrorCloseListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
