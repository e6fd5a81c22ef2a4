/*
 * Click handler for the details quick action on an Item that is already loaded. It closes the
 * popup, puts the three strings into the intent as USER, PASSWORD and MAPURLS extras, stores the
 * item through MapDetailsActivity.setItem and starts that activity. Unlike LoadItemTask, it makes
 * no network call first.
 */
package com.esri.android.client;

import android.content.Intent;
import android.view.View;

import com.esri.core.internal.catalog.Item;

final class MapDetailsClickListener implements View.OnClickListener {

	private QuickActionPopup quickActions;
	private String userName;
	private String password;
	private String mapUrl;
	private Item item;
	
	MapDetailsClickListener(QuickActionPopup quickActions, String userName, String password,
			   String mapUrl, Item item) {
		this.quickActions = quickActions;
		this.userName = userName;
		this.password = password;
		this.mapUrl = mapUrl;
		this.item = item;
	}
	
	@Override
	public final void onClick(View view) {
		quickActions.dismiss();
		Intent intent = new Intent();
		intent.putExtra("USER", userName);
		intent.putExtra("PASSWORD", password);
		intent.putExtra("MAPURLS", mapUrl);
		intent.setClassName("com.esri.android.client",
				"com.esri.android.client.MapDetailsActivity");
		MapDetailsActivity.setItem(item);
		view.getContext().startActivity(intent);
	}
}
