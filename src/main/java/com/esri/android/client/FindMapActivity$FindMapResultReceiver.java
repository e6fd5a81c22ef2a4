/*
 * Turns the integer result codes sent back by FindMapService into UI updates on the owning
 * FindMapActivity, and runs on the thread of the Handler it was built with. Any visible progress
 * dialog is dismissed first. Each code then does one of these: marks the adapter signed in,
 * reports sign-in failure and unchecks the toggle, expands the last group, refreshes the list, or
 * clears searchRunning, in one case also showing the "EXCEPTION" text as a toast. It writes the
 * activity's package-private fields directly.
 */
package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.ToggleButton;

class FindMapActivity$FindMapResultReceiver extends ResultReceiver {

	private FindMapActivity activity;

	public FindMapActivity$FindMapResultReceiver(FindMapActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// This runs for every code, so the "signing in" progress dialog (dialog id 3) never stays
		// up after any reply.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (resultCode == 5) {
			activity.adapter.setSignedIn(true);
			activity.adapter.notifyDataSetChanged();
		} else if (resultCode == 6) {
			// Dialog id 2 is the "signing in failed" dialog built in
			// FindMapActivity.onCreateDialog.
			activity.showDialog(2);
			ToggleButton toggleButton = (ToggleButton) activity.findViewById(R.id.signInButton);
			toggleButton.setChecked(false);
		} else if (resultCode == 7) {
			ExpandableListView elv = activity.groupList;
			// Expands the group at index getGroupCount() - 1, the last one in the adapter.
			elv.expandGroup(elv.getExpandableListAdapter().getGroupCount() - 1);
		} else if (resultCode == 8) {
			activity.showDialog(2);
		} else if (resultCode == 1) {
			// This code and code 2 re-enable startFindMapService.
			activity.searchRunning = false;
			activity.adapter.notifyDataSetChanged();
		} else if (resultCode == 4) {
			activity.adapter.notifyDataSetChanged();
		} else if (resultCode == 3) {
		} else if (resultCode == 2) {
			// Clearing the flag lets the next startFindMapService call go through.
			activity.searchRunning = false;
			String exceptionDesc = resultData.getString("EXCEPTION");
			Toast.makeText(activity, exceptionDesc, Toast.LENGTH_LONG).show();
		}
	}

}
