/*
 * Dismisses the identify result dialog when the bound view is clicked.
 */
package com.esri.android.client;

import android.view.View;

final class IdentifyDismissClickListener implements View.OnClickListener {

	private IdentifyResultDialog dialog;
	
	IdentifyDismissClickListener(IdentifyResultDialog d) {
		dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
