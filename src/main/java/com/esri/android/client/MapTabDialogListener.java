package com.esri.android.client;

import android.content.DialogInterface;

// refreshes the tab view when a dialog button is clicked
final class MapTabDialogListener implements DialogInterface.OnClickListener {
	private MyMapTabActivity activity= null;
	
	MapTabDialogListener(MyMapTabActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button refreshes the tab shown; which button is ignored.
		activity.refreshActiveTab(false);		
	}
}
