/*
 * Feeds the public groups held by FindMapService to the expandable list as group rows, and names
 * each row by the group's title; the context, map and inflater go straight to
 * WebMapExpandableAdapter.
 */
package com.esri.android.client;

import android.content.Context;
import android.view.LayoutInflater;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.Group;

import java.util.HashMap;
import java.util.List;

/**
 * Adapts webmap groups to be displayed in the WebMap Find service UI.
 * 
 */
public final class FindMapGroupAdapter extends WebMapExpandableAdapter {
	public FindMapGroupAdapter(Context context, HashMap groupsToNull,
			LayoutInflater inflater) {
		super(context, groupsToNull, inflater);
	}

	@Override
	public String getGroupName(int arg0) {
		Group group = (Group) getGroup(arg0);
		return group.getTitle();
	}

	@Override
	public Object getGroup(int i) {
		return FindMapService.getPublicGroups().get(i);
	}

	@Override
	public int getGroupCount() {
		List<Group> groups = FindMapService.getPublicGroups();
		// A null list counts as zero rows. getGroup indexes the same list without a check, so it
		// should only be asked for positions below this count.
		return groups != null ? groups.size() : 0;
	}

}
