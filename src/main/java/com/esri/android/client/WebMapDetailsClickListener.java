/*
 * Click handler for the details action on a history entry. It dismisses the popup, shows an
 * indeterminate loading dialog stored in the shared one-slot array, and starts LoadItemTask, which
 * fetches the item and later dismisses that same dialog. The dialog and the task use the view
 * captured at construction, not the clicked one.
 */
package com.esri.android.client;

import android.app.ProgressDialog;
import android.view.View;

import com.esri.android.client.webmap.KeyValuePair;

final class WebMapDetailsClickListener implements View.OnClickListener {
	
	private QuickActionPopup quickActions;
	private ProgressDialog[] progress;
	private View view;
	private String mapUrl;
	private String userName;
	private String password;
	private KeyValuePair entry;
	
	WebMapDetailsClickListener(QuickActionPopup quickActions, ProgressDialog[] progress, View view, String mapUrl, String userName, String password, KeyValuePair entry) {
		this.quickActions = quickActions;
		this.progress = progress;
		this.view = view;
		this.mapUrl = mapUrl;
		this.userName = userName;
		this.password = password;
		this.entry = entry;
	}
	
	@Override
	public final void onClick(View view) {
		quickActions.dismiss();
		
		progress[0] = ProgressDialog.show(
				this.view.getContext(),
				"",
				this.view.getResources().getString(
						R.string.loading), true);

		// Start the thread to get the item details.
		new LoadItemTask(progress,
				password, userName, mapUrl, this.view)
				.execute(new String[] { entry.getKey(), password, userName, mapUrl });
	}
}
