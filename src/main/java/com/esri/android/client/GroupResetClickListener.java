/*
 * A dialog button handler that marks the adapter signed out and refreshes it, which removes the
 * two sign-in groups from the list.
 */
package com.esri.android.client;

import android.content.DialogInterface;

final class GroupResetClickListener implements DialogInterface.OnClickListener {
	
	private FindMapActivity activity;
	
	GroupResetClickListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.adapter.setSignedIn(false);
		activity.adapter.notifyDataSetChanged();
	}
}
