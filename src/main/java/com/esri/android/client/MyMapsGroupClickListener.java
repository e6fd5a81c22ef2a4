package com.esri.android.client;

import android.view.View;
import android.widget.ExpandableListView;

import com.esri.core.internal.catalog.Item;

final class MyMapsGroupClickListener implements ExpandableListView.OnGroupClickListener {

	private MyMapsActivity activity = null;
	
	MyMapsGroupClickListener(MyMapsActivity parent) {
		activity = parent;
	}
	
	@Override
	public final boolean onGroupClick(ExpandableListView elv, View view, int groupPosition, long id) {
		// true if the actions for an item were shown
		boolean clickHandled = false;
		
		// only items show actions -- other groups expand as usual
		Object group = activity.adapter.getGroup(groupPosition);
		if(group instanceof Item) {
			MapUtils.showItemQuickActions(view, (Item) group, activity.username, activity.password);		
			clickHandled = true;
		}
		
		// true consumes the click, so an item group never expands; other groups return false.
		return clickHandled;
	}

}
