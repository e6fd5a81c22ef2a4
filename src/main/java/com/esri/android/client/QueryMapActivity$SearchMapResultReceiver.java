/*
 * Relays FindMapService results to a QueryMapActivity. Codes 1 and 4 refresh the list, 12
 * refreshes it and drops the loading footer, 3 ends the pending page request, 2 ends it and shows
 * dialog 0, and other codes are ignored.
 */
package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class QueryMapActivity$SearchMapResultReceiver extends ResultReceiver {

	public QueryMapActivity$SearchMapResultReceiver(QueryMapActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	private QueryMapActivity activity;

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == 1) {
			activity.refreshResults(false);
		} else if (resultCode == 4) {
			activity.refreshResults(false);
		} else if (resultCode == 12) {
			activity.refreshResults(true);
		} else if (resultCode == 3) {
			activity.searching = false;
		} else if (resultCode == 2) {
			activity.searching = false;
			activity.showDialog(0);
		}
	}

}
