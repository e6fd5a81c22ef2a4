/*
 * Reads the username and password from the sign-in view and stores them in the activity's
 * searchQuery and searchLabel fields. It then shows dialog 3 and starts FindMapService with both
 * values and a result receiver bound to the activity.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.esri.android.client.webmap.FindMapService;

final class SignInClickListener implements DialogInterface.OnClickListener {

	private FindMapActivity activity;
	private View[] views;
	
	SignInClickListener(FindMapActivity activity, View[] views) {
		this.activity = activity;
		this.views = views;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Unlike the address search, no empty check is made, so blank values are still sent.
		activity.searchQuery = ((EditText) views[0].findViewById(R.id.username)).getText()
				.toString();
		activity.searchLabel = ((EditText) views[0].findViewById(R.id.password)).getText()
				.toString();
		
		Intent intent = new Intent(activity, FindMapService.class);
		intent.putExtra("USERNAME", activity.searchQuery);
		intent.putExtra("PASSWORD", activity.searchLabel);
		intent.putExtra("RESULTRECEIVER", new FindMapActivity$FindMapResultReceiver(activity, new Handler()));
		activity.showDialog(3);
		activity.startService(intent);
	}

}
