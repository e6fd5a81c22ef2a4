/*
 * Handles results of the favorites lookup that the favorites activity starts, on the handler's
 * thread. Every result first reveals the list and hides the progress indicator. Code 1 reloads the
 * favorite maps from the service and refreshes the adapter, and 4 only refreshes it. Code 2 shows
 * the EXCEPTION message from the result bundle as a toast, and 3 does nothing.
 */
package com.esri.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Toast;

import com.esri.android.client.webmap.FindMapService;

class MyFavoritesActivity$FindMapResultReceiver extends ResultReceiver {


	private MyFavoritesActivity activity;

	public MyFavoritesActivity$FindMapResultReceiver(MyFavoritesActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}



	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (activity.listView.getVisibility() != View.VISIBLE){
			activity.listView.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.searchMapProgressing).setVisibility(
					View.GONE);
		}
		
        if(resultCode == 1){
        	activity.favoriteMaps = FindMapService.getMyFavorites();
        	activity.favoritesAdapter.notifyDataSetChanged();
        
        }else if (resultCode == 4){
        
        	activity.favoritesAdapter.notifyDataSetChanged();
        					
        }else if (resultCode == 3){
        	
        }else if (resultCode == 2){
        	String message = resultData.getString("EXCEPTION");
    		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();				
        }
		
	}
}
