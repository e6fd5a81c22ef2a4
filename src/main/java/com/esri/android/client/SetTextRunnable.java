package com.esri.android.client;

// uses the activity thread to update the UI with the current location address
final class SetTextRunnable implements Runnable {
	
	// the parent task launching the Runnable
	private AddressLookupTask task = null;
	// the address text
	private String text = null;
	
	SetTextRunnable(AddressLookupTask parentTask, String addressText) {
		task = parentTask;
		text = addressText;
	}

	@Override
	public final void run() {
		// Must run on the UI thread, since the task's view and the map callout are touched
		// directly.
		task.addressView.setText(text);
		// force the callout to refresh
		task.activity.mapView.getCallout().refresh();
	}
}
