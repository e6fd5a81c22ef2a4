/*
 * Shows the entries of FindMapService's my contents list as expandable-list groups, each named by
 * its folder name, and inherits the child methods from WebMapExpandableAdapter.
 */
package com.esri.android.client;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.Folder;

import java.util.HashMap;

// defines an expandable list adapter for Maps arranged by folder
final class FolderGroupAdapter extends WebMapExpandableAdapter {

	public FolderGroupAdapter(Context context, HashMap<Integer, Cursor> unusedDefaultMap, LayoutInflater inflater) {
		super(context, unusedDefaultMap, inflater);
	}

	@Override
	public final String getGroupName(int groupPosition) {
		return ((Folder) getGroup(groupPosition)).getFolderName();
	}

	// the first entry of my contents is skipped
	@Override
	public final Object getGroup(int groupPosition) {
		// Group positions are shifted by one, so with four entries position 0 reads entry 1 and
		// position 2 reads entry 3.
		return FindMapService.getMyContents().get(groupPosition + 1);
	}

	@Override
	public final int getGroupCount() {
		String message = "group count = " + (FindMapService.getMyContents().size() - 1);
		int countValue = FindMapService.getMyContents().size() - 1;
		// An empty contents list gives a count of -1, and clamping it to zero shows no groups
		// instead.
		if(countValue < 0) {
			countValue = 0;
		}
		return countValue;
	}
	
}
