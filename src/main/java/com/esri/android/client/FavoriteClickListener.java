/*
 * Click handler for the favorite quick action on a catalog item. It closes the popup, then toggles
 * the item's favorite state through MapUtils.favoriteAddOrRemove2, passing the item id and the two
 * strings captured at construction.
 */
package com.esri.android.client;

import android.view.View;

import com.esri.core.internal.catalog.Item;

final class FavoriteClickListener implements View.OnClickListener {

	private QuickActionPopup quickActions;
	private Item item;
	private String userName;
	private String password;
	
	FavoriteClickListener(QuickActionPopup quickActions, Item item, String userName, String password) {
		this.quickActions = quickActions;
		this.item = item;
		this.userName = userName;
		this.password = password;
	}
	
	@Override
	public final void onClick(View view) {
		quickActions.dismiss();
		MapUtils.favoriteAddOrRemove2(item.getId(), userName, password);
	}
}
