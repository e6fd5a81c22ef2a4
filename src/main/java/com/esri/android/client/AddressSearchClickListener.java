/*
 * Reads the address and description fields from the first supplied view. When the address is
 * non-empty, it shows activity dialog 3 and starts FindMapService with action code 4, both text
 * values and a result receiver bound to the activity.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.esri.android.client.webmap.FindMapService;

final class AddressSearchClickListener implements DialogInterface.OnClickListener {

	private FindMapActivity activity;
	private View[] views;
	
	AddressSearchClickListener(FindMapActivity activity, View[] views) {
		this.activity = activity;
		this.views = views;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String address = ((EditText) views[0].findViewById(R.id.agsaddress)).getText().toString();
		// An empty address ends the click here, so no dialog is shown and no service is started.
		if (address == null || address.length() == 0)
			return;

		String description = ((EditText) views[0].findViewById(R.id.agsdescription)).getText().toString();
		
		Intent intent = new Intent(activity, FindMapService.class);
		intent.putExtra("ACTION", 4);
		intent.putExtra("RESULTRECEIVER", new FindMapActivity$FindMapResultReceiver(activity, new Handler()));
		intent.putExtra("ADDRESS", address);
		intent.putExtra("DESCRIPTOIN", description);
		activity.showDialog(3);
		activity.startService(intent);
	}

}
