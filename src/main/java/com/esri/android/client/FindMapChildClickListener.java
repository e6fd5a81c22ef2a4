/*
 * Routes a tap on a child row of the find-map list by the runtime type of the adapter's child.
 * Items get quick actions, while groups, folders and servers each open a screen that receives the
 * child position as its extra.
 */
package com.esri.android.client;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.MobileServer;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Group;
import com.esri.core.internal.catalog.Item;

final class FindMapChildClickListener implements ExpandableListView.OnChildClickListener {

	private FindMapActivity activity;

	FindMapChildClickListener(FindMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView v, View view,
			int groupPosition, int childPosition, long id) {
		Object child = activity.adapter.getChild(groupPosition, childPosition);

		// A null child, which the adapter returns for loading rows, matches none of these checks,
		// so the tap has no effect.
		if (child instanceof Item) {
			Item item = (Item)child;
			MapUtils.showItemQuickActions(view, item);
		} else if (child instanceof Group) {
			Intent i = new Intent();
			i.setClassName("com.esri.android.client", "com.esri.android.client.ListMapActivity");
			i.putExtra("GROUPID", childPosition);
			activity.startActivity(i);
		} else if (child instanceof Folder) {
			Intent i = new Intent();
			i.setClassName("com.esri.android.client", "com.esri.android.client.ListMapActivity");
			i.putExtra("FOLDERID", childPosition);
			activity.startActivity(i);
		} else if (child instanceof MobileServer) {
			Intent i = new Intent();
			i.setClassName("com.esri.android.client", "com.esri.android.client.ArcGISServerActivity");
			i.putExtra("SERVERID", childPosition);
			activity.startActivity(i);
		}
		// Every child click is reported as handled, whether or not a branch matched.
		return true;
	}

}
