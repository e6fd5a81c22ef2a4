/*
 * Shows FindMapService's group list as expandable-list groups, each named by its title, and
 * inherits the child methods from WebMapExpandableAdapter.
 */
package com.esri.android.client;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.Group;

import java.util.HashMap;

// defines the expandable list adapter for webmap searches by group
final class WebMapGroupAdapter extends WebMapExpandableAdapter {

	public WebMapGroupAdapter(Context context, HashMap<Integer, Cursor> mapsHash, LayoutInflater aInflater) {
		super(context, mapsHash, aInflater);
	}

	@Override
	public final String getGroupName(int groupPosition) {
		return ((Group) getGroup(groupPosition)).getTitle();	
	}

	@Override
	public final Object getGroup(int groupPosition) {
		// No entry is skipped here: position n reads group n, and the group count equals the list
		// size.
		return FindMapService.getMyGroups().get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return FindMapService.getMyGroups().size();
	}
}
