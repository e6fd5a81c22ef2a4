/*
 * Click handler for the open-map quick action on a catalog item. It dismisses the popup first,
 * then hands the item, its map URL and the credentials to MapUtils.openItem, which starts the map
 * activity from the clicked view's context.
 */
package com.esri.android.client;

import android.view.View;

import com.esri.core.internal.catalog.Item;

final class ItemOpenListener implements View.OnClickListener {

	private QuickActionPopup quickActions;
	private Item item;
	private String mapUrl;
	private String userName;
	private String password;
	
	ItemOpenListener(QuickActionPopup quickActions, Item item, String mapUrl, String userName, String password) {
		this.quickActions = quickActions;
		this.item = item;
		this.mapUrl = mapUrl;
		this.userName = userName;
		this.password = password;
	}
	
	@Override
	public final void onClick(View view) {
		quickActions.dismiss();

		MapUtils.openItem(view.getContext(), item, mapUrl, userName,
				password);
	}
}
