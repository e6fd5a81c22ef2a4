/*
 * Opens the item quick actions, with the activity's username and password, when a child row of the
 * My Maps list holds an Item.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.ExpandableListView;

import com.esri.core.internal.catalog.Item;

final class MyMapsChildClickListener implements ExpandableListView.OnChildClickListener {

	private MyMapsActivity activity = null;
	
	MyMapsChildClickListener(MyMapsActivity parent) {
		activity = parent;
	}
	
	// present action popup
	@Override
	public final boolean onChildClick(ExpandableListView elv, View view, int groupPosition, int childPosition, long id) {
		// only items show actions
		Object child = activity.adapter.getChild(groupPosition, childPosition);
		if(child instanceof Item) {
			// load the popup menu
			MapUtils.showItemQuickActions(view, (Item) child, activity.username, activity.password);		
		}
		// Returning true marks every child click as handled, non-Item children included, so the
		// list does no further processing.
		return true;
	}

}
