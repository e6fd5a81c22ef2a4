/*
 * Click handler that calls close on the FoundLocationActivity given to its constructor and ignores
 * which view was clicked.
 */
package com.esri.android.client;

import android.view.View;

final class FoundLocationClickListener implements View.OnClickListener  {
    private FoundLocationActivity activity;
    
    FoundLocationClickListener(final FoundLocationActivity theActivity)  {
        this.activity = theActivity;
    }

	@Override
	public final void onClick(final View v) {
	    this.activity.close();
	}
}
