/*
 * Routes FindMapService results back to a MyMapsActivity. Codes 1 and 4 notify its expandable
 * adapter, code 2 shows the bundle's "EXCEPTION" text as a long toast, and other codes are
 * ignored.
 */
package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

class MyMapsActivity$SearchMapResultReceiver extends ResultReceiver {

	public MyMapsActivity$SearchMapResultReceiver(MyMapsActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	private MyMapsActivity activity;

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultCode == 1) {
			activity.adapter.notifyDataSetChanged();
		} else if(resultCode == 4) {
			activity.adapter.notifyDataSetChanged();
		} else if(resultCode == 2) {
			String exMsg = resultData.getString("EXCEPTION");
			Toast.makeText(activity, exMsg, Toast.LENGTH_LONG).show();
		}
		
	}

}
