/*
 * View click handler that ignores every click it receives.
 */
package com.esri.android.client;

import android.view.View;

final class NoOpViewClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v)  {
        return;
    }
}
