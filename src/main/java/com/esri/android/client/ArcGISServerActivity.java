/*
 * Shows the folders of one ArcGIS server as an expandable list and loads each group's items on
 * demand through FindMapService. The server id and address come from the starting intent.
 * searchGroup sends an action-5 request carrying the group and server id. SearchMapResultReceiver
 * answers the reply by registering a catalog cursor for that group, refreshing the list or showing
 * a retry dialog. groupCursors, keyed by group number, is shared with ServerFolderAdapter, and
 * searchGroup skips any group that already has a cursor.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.esri.android.client.webmap.CatalogContentProvider;
import com.esri.android.client.webmap.FindMapService;

import java.util.HashMap;

public class ArcGISServerActivity extends Activity {
    /**
     * Defaults to 0 when the intent carries no SERVERID.
     */
    int serverId;
    String address;
	
	/**
	 * Filled only by the receiver on code 1, with boxed Integer keys that match the boxed lookup
	 * in searchGroup.
	 */
	HashMap groupCursors;
	ServerFolderAdapter adapter;
	SearchMapResultReceiver searchReceiver;
	// the group last requested, asked again by the error dialog's Try again
	int lastGroup;

	/**
	 * Codes: 2 shows the network error dialog, 3 refreshes and hides the loading view, 1 registers
	 * a loaded group, and 4 refreshes only.
	 */
	static class SearchMapResultReceiver extends ResultReceiver{
		private ArcGISServerActivity activity;
		
		public SearchMapResultReceiver(ArcGISServerActivity activity, Handler handler){
			super(handler);
			this.activity = activity;
		}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == 2){
				activity.showDialog(0);
			} else if (resultCode == 3){
				activity.refreshList(true);
			} else if (resultCode == 1){
				// Selects the rows stored under group 10 for this subgroup; managedQuery lets the
				// activity manage the cursor across its lifecycle.
				int id = resultData.getInt("GROUP");
				
				// register the cursor for the group
				Cursor groupCursor = activity.managedQuery(
						CatalogContentProvider.CONTENT_URI, SEARCH_COLUMNS,
						"groupid = 10 AND subgroupid = " + id, null, null);
				activity.groupCursors.put(id, groupCursor);
				
				activity.refreshList(false);
			} else if (resultCode == 4){
				activity.refreshList(false);
			}
		}
		
	}
	
    /**
     * Projection for every group cursor queried by the receiver.
     */
    static final String[] SEARCH_COLUMNS = new String[] {
    	"title",
    	"snippet",
    	"item",
    	"_id"
    };
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Intent invokingIntent = getIntent();
        serverId = invokingIntent.getIntExtra("SERVERID", 0);
        address = invokingIntent.getStringExtra("ADDRESS");
        
        setContentView(R.layout.arcgisserver);
        
        findViewById(R.id.mapview_button).setVisibility(View.GONE);

        TextView mapName = ((TextView)findViewById(R.id.ArcGIS_button));
        mapName.setText(address);
        findViewById(R.id.searchButton).setVisibility(View.GONE);
        
        ExpandableListView listView = (ExpandableListView)findViewById(R.id.agslist);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        groupCursors = new HashMap();
        
        // The first call builds the adapter and listeners over the still-empty cursor map.
        refreshList(false);
	}

    /**
     * Dialog 0 is the load-failure prompt; its Try again button gets a ServerDialogOkListener
     * holding this activity.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.map_failed_load_network);
                builder.setPositiveButton(R.string.try_again, new ServerDialogOkListener(ArcGISServerActivity.this));
                builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }	
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MapViewActivity forward instead of
        // starting a new one.
        case R.id.menu_MapView:
        	final Intent intent = new Intent().setClassName(
        			MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName()).setFlags(
        					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	return true;
        case R.id.settings:
	    	startActivity(new Intent(this, SettingsActivity.class));
	    	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	final int width = wm.getDefaultDisplay().getWidth();
    	final Button searchButton = (Button)findViewById(R.id.searchButton);
    	final TextView mapName = ((TextView)findViewById(R.id.ArcGIS_button));

    	// Caps the title width at the screen width less the search button width and 15 pixels.
    	mapName.setMaxWidth(width - searchButton.getWidth() - 15);
    }
    
    // asks FindMapService for the items of a group unless they are already loaded
    void searchGroup(int group){
    	// Recorded before the check so onServerDialogOk can reissue the same group after a
    	// failure.
    	lastGroup = group;
    	if((Cursor) groupCursors.get(group) == null){
    		Intent intent = new Intent(this, FindMapService.class);
    		if(searchReceiver == null){
    			searchReceiver = new SearchMapResultReceiver(this, new Handler());
    		}
    		intent.putExtra("RESULTRECEIVER", searchReceiver);
    		intent.putExtra("GROUP", group);
    		intent.putExtra("SERVERID", serverId);
    		intent.putExtra("ACTION", 5);
    		startService(intent);
    		// Needs the adapter created by refreshList in onCreate; the loading view stays visible
    		// until a code-3 reply hides it.
    		adapter.getLoadingView().setVisibility(View.VISIBLE);
    	}
    }
    
    static void onServerDialogOk(ArcGISServerActivity activity) {
    	activity.searchGroup(activity.lastGroup);
    }
    
    /**
     * emptyGroups is true only for code 3, the one case that hides the loading view.
     */
    public final void refreshList(boolean emptyGroups){
    	ExpandableListView expList = (ExpandableListView)findViewById(R.id.agslist);
    	
    	if(adapter == null){
    		adapter = new ServerFolderAdapter(this, this, groupCursors, getLayoutInflater());
    		expList.setAdapter(adapter);
    		expList.setOnGroupExpandListener(new ServerGroupExpandListener(this, expList));
    		expList.setOnChildClickListener(new ServerChildClickListener(this));
    	}

    	// On the first visible refresh the list replaces the group-search progress indicator.
    	if(expList.getVisibility() != View.VISIBLE){
			expList.setVisibility(View.VISIBLE);
    		findViewById(R.id.searchGroupProgressing).setVisibility(View.GONE);    			
    	}
    	
    	if(emptyGroups){
    		adapter.getLoadingView().setVisibility(View.GONE);
    	}
    	
    	adapter.notifyDataSetChanged();
    }
}
