/*
 * Receives group-lookup results for the groups screen on the handler's thread. Code 1 queries the
 * catalog content provider for that group's entries and stores the cursor in the activity's
 * childCursors map, which the groups adapter reads. Code 4 only refreshes the adapter, code 2
 * shows the EXCEPTION message as a toast, and code 3 is ignored.
 */
package com.esri.android.client;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.esri.android.client.webmap.CatalogContentProvider;

class MyGroupsActivity$SearchMapResultReceiver extends ResultReceiver {

	private MyGroupsActivity activity;

	public MyGroupsActivity$SearchMapResultReceiver(MyGroupsActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override	
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultCode == 1){
			// The group id sent by the service; it selects the child rows and becomes the map key.
			int id = resultData.getInt("GROUP");
			
			// select the catalog entries of this group
	        String selection = "groupid = 0 AND subgroupid = " + id;
	        
	        // Get the Cursor of data from the content provider.
	       
	        Cursor result = activity.managedQuery(CatalogContentProvider.CONTENT_URI, 
	        		MyGroupsActivity.projection, selection, null, null);
	        
	        // Storing the cursor under the group id lets the adapter, which holds this same map,
	        // find that group's children once it is notified. A repeated id replaces the earlier
	        // cursor.
	        activity.childCursors.put(id, result);
	        activity.groupsAdapter.notifyDataSetChanged();
	    
	    }else if (resultCode == 4){
			       	
        	activity.groupsAdapter.notifyDataSetChanged();
        									
	    }else if (resultCode == 3){
	        	
	    }else if (resultCode == 2){
	        	// The message comes from the EXCEPTION entry of the result bundle.
	        	String message = resultData.getString("EXCEPTION");
	    		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();				
	    }
		
	}
	
}
