/*
 * Receives results from the map-finding service on the handler's thread. For result codes 1 and 4
 * it asks the owning list activity to show or refresh its map list, and it ignores any other code.
 */
package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class ListMapActivity$SearchMapResultReceiver extends ResultReceiver {
	private ListMapActivity activity;

	public ListMapActivity$SearchMapResultReceiver(ListMapActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == 1) {
			ListMapActivity.showMapList(activity);
		} else if (resultCode == 4) {
			ListMapActivity.showMapList(activity);
		}
	}		
}
