package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

/**
 * Internal class handles receiving result from the Service
 * 
 */

class BaseListMapAdapter$SearchMapResultReceiver extends ResultReceiver {
	private BaseListMapAdapter adapter;

	public BaseListMapAdapter$SearchMapResultReceiver(BaseListMapAdapter adapter, Handler handler) {
		// The handler decides the thread that runs onReceiveResult. The adapter creates it on the
		// thread that calls startSearch or getItem.
		super(handler);
		this.adapter = adapter;
	}

	@Override
	protected void onReceiveResult(final int resultCode, final Bundle resultData) {
		// Code 1 is a loaded page: it allows the next page request and refreshes the list. Code 4
		// only refreshes. Code 2 allows the next page request and shows the EXCEPTION string as a
		// toast. Any other code is ignored.
		if (resultCode == 1) {
			adapter.loadRequested = false;
			adapter.notifyDataSetChanged();

		} else if (resultCode == 4) {
			adapter.notifyDataSetChanged();
		} else if (resultCode == 3) {
			// do nothing
		} else if (resultCode == 2) {
			adapter.loadRequested = false;

			String errMessage = resultData.getString("EXCEPTION");
			Toast.makeText(adapter.context, errMessage, Toast.LENGTH_LONG).show();
		}
	}
}
