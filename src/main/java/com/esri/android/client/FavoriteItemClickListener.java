package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.core.internal.catalog.Item;

// shows the quick actions for the selected favorite
final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	// copy of main activity
	private MyFavoritesActivity activity = null;
	
	FavoriteItemClickListener(MyFavoritesActivity parent) {
		activity = parent;
	}
	
	// show options for the selected item
	@Override
	public final void onItemClick(AdapterView av, View view, int index, long id) {
		Item item = (Item) activity.favoritesAdapter.getItem(index);
		String itemId = item.getId();
		// ids in this list are followed by their loading entry
		if(activity.mobileFavoriteIds.contains(itemId)) {
			// find the corresponding loading entry
			int loadingIndex = activity.mobileFavoriteIds.indexOf(itemId) + 1;
			// The id must not be the last element of the list, or get throws
			// IndexOutOfBoundsException.
			String loadingId = (String) activity.mobileFavoriteIds.get(loadingIndex);	
			MapUtils.showItemQuickActions(view, item, loadingId);
		} else {
			// Favorites without a loading entry are opened with the signed-in credentials.
			MapUtils.showItemQuickActions(view, item, activity.username, activity.password);
		}
	}
}
