/*
 * Click handler for the open-map quick action on a history entry. It dismisses the popup, then
 * calls MapUtils.openWebMap with the view's context, the entry and the three captured strings in
 * the order received. openWebMap starts the map activity and a background details fetch.
 */
package com.esri.android.client;

import android.view.View;

import com.esri.android.client.webmap.KeyValuePair;

final class OpenWebMapClickListener implements View.OnClickListener {
	
	private QuickActionPopup quickActions;
	private KeyValuePair entry;
	private String mapUrl;
	private String userName;
	private String password;
	
	OpenWebMapClickListener(QuickActionPopup quickActions, KeyValuePair entry, String mapUrl, String userName, String password) {
		this.quickActions = quickActions;
		this.entry = entry;
		this.mapUrl = mapUrl;
		this.userName = userName;
		this.password = password;
	}
	
	@Override
	public final void onClick(View view) {
		quickActions.dismiss();
		// Start the MapViewActivity with this webmap from history
		MapUtils.openWebMap(view.getContext(), entry, mapUrl,
				userName, password);
	}
}
