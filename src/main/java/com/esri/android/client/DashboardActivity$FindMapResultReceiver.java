package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class DashboardActivity$FindMapResultReceiver extends ResultReceiver {
	private DashboardActivity activity;

	public DashboardActivity$FindMapResultReceiver(DashboardActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	protected void onReceiveResult(final int resultCode, final Bundle resultData) {
		// Dismissed for every result code, including codes that are otherwise ignored.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		// Code 5 is success. The application records the credentials the activity held when the
		// service started (none when the application's own sign-in is passed on), then the UI is
		// updated and the sign-in dialog closes. Code 6 shows the error dialog. Other codes are
		// ignored.
		if (resultCode == 5) {
			// Signed in
			if (activity.userName != null) {
				((ArcGISApp) activity.getApplication()).login(activity.userName, activity.password);
			}
			activity.onSignedIn();
			if (activity.currentDialog != null) {
				activity.currentDialog.dismiss();
			}
		} else if (resultCode == 6) {
			// Sign in error
			activity.showDialog(2);
		}
	}
}
