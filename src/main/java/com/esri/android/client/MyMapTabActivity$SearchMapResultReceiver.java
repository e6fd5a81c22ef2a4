/*
 * Takes results that FindMapService reports for a MyMapTabActivity and turns each result code into
 * an update of that activity's tabs. Codes 1, 4 and 3 refresh the visible tab, and only code 3
 * also drops the loading footer. Code 14 first caches a cursor over the folder named in the
 * result, code 2 shows dialog 0, and any other code is ignored.
 */
package com.esri.android.client;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.esri.android.client.webmap.CatalogContentProvider;

class MyMapTabActivity$SearchMapResultReceiver extends ResultReceiver {

	/**
	 * The Handler decides which thread onReceiveResult runs on, so the activity's views are
	 * touched on that Handler's thread.
	 */
	public MyMapTabActivity$SearchMapResultReceiver(MyMapTabActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
	private MyMapTabActivity activity;

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultCode == 1) {
			activity.refreshActiveTab(false);
		} else if (resultCode == 4) {
			activity.refreshActiveTab(false);
		} else if (resultCode == 14) {
			// "GROUP" is the same key requestFolderItems sends, so the folder id comes back
			// unchanged.
			int folderId = resultData.getInt("GROUP");
			Cursor folderCursor = activity.managedQuery(CatalogContentProvider.CONTENT_URI, 
					MyMapTabActivity.projection, "groupid = 11 AND subgroupid = " + folderId, null, null);
			// Once this entry exists, requestFolderItems sends no further request for the folder,
			// and the group adapter can read its rows.
			activity.groupCursors.put(folderId, folderCursor);
			activity.refreshActiveTab(false);
		} else if(resultCode == 3) {
			activity.refreshActiveTab(true);
		} else if (resultCode == 2) {
			// FAILURE
			activity.showDialog(0);
		}
		
	}

}
