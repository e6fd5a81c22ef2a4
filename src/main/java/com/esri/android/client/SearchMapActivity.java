/*
 * A two-tab search screen for maps and groups, whose results are loaded by FindMapService and read
 * back from CatalogContentProvider. Each request is an intent to the service carrying a
 * SearchMapResultReceiver. The receiver turns result codes into list refreshes, and code 2 into
 * the network-failure dialog. The searching flag keeps loadMoreResults from sending a second
 * paging request while one is pending. searchDone lets an empty map list show the no-result
 * footer. groupCursors caches one cursor per loaded group, so loadGroup asks the service only for
 * groups not yet fetched.
 */
package com.esri.android.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.esri.android.client.webmap.CatalogContentProvider;
import com.esri.android.client.webmap.FindMapService;

import java.util.HashMap;

public class SearchMapActivity extends TabActivity {
	
	private String query;
	/**
	 * True while a paging request is outstanding. loadMoreResults sets it; result codes 3, 9 and
	 * 12 and clearDataAndViewForNewSearch clear it.
	 */
	boolean searching = false;
	/**
	 * Group id to the cursor of that group's maps. Result code 10 fills it, the group adapter
	 * reads it, and a new search clears it.
	 */
	HashMap groupCursors;
	
    /**
     * onReceiveResult runs on the handler's thread; getResultReceiver builds it on the main
     * thread, so it can touch views directly.
     */
    static class SearchMapResultReceiver extends ResultReceiver {

        private SearchMapActivity activity;

        public SearchMapResultReceiver(SearchMapActivity a, Handler handler) {
            super(handler);
            this.activity = a;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	// Codes 1 and 4 refresh the map list and leave its loading footer in place. Codes 12
        	// and 3 refresh it, remove the footer and clear searching, and 12 also sets
        	// searchDone.
        	if (resultCode == 1)
        		activity.updateMapList(false); // Only update the maps tab
        	else if (resultCode == 4)
        		activity.updateMapList(false); // Only update the maps tab
        	else if (resultCode == 12) {
        		activity.updateMapList(true); // Update old and new maps
        		activity.searchDone = true;
        		activity.searching = false;
        	}
        	else if (resultCode == 9) {
        		// Codes 9, 10 and 11 share this group-list setup. The adapter and its listeners
        		// are created only once, on the first such result, over the shared groupCursors
        		// map.
        		final ExpandableListView groupList = ((ExpandableListView)activity.findViewById(R.id.searchGroupListView));
                if (activity.groupAdapter == null) {
                	activity.groupAdapter = new FindMapGroupAdapter(activity, activity.groupCursors, activity.getLayoutInflater());

                	groupList.setAdapter(activity.groupAdapter);
                	groupList.setOnGroupExpandListener(new SearchMapGroupExpandListener(activity, groupList));
                	groupList.setOnChildClickListener(new SearchMapChildClickListener(activity));
                	groupList.setOnScrollListener(new SearchMapLoadMoreListener(activity));
        		}
                if (groupList.getVisibility() != View.VISIBLE) { 
                	groupList.setVisibility(ExpandableListView.VISIBLE);
                	activity.findViewById(R.id.searchGroupProgressing).setVisibility(View.GONE);
                }
                // When the service has nothing left to load, the loading footer is removed. If
                // there are also no public groups, the no-result footer is added.
                if (FindMapService.hasUnloadedResults() == false) {
                	groupList.removeFooterView(activity.groupFooter);
                	if (FindMapService.getPublicGroups() != null 
                	&& FindMapService.getPublicGroups().size() > 0) {
                	} else groupList.addFooterView(activity.groupEmptyView);
                }
                String s = "Search groups count = " + FindMapService.getPublicGroups().size();
                activity.groupAdapter.notifyDataSetChanged();
       		   	activity.searching = false;
        	} 
        	else if (resultCode == 10) { 
        		// Code 10 names a group whose map rows are stored with groupid -1 and subgroupid
        		// equal to its id. Their cursor is cached here, so loadGroup does not request it
        		// again.
        		int loadedGroup = resultData.getInt("GROUP");
        		
        		Cursor cursor = activity.managedQuery(
        				CatalogContentProvider.CONTENT_URI, activity.projection, 
        				"groupid = -1 AND subgroupid = " + loadedGroup, 
        				null, null);        		
        		activity.groupCursors.put(loadedGroup, cursor);
        		
        		final ExpandableListView groupList = 
        			((ExpandableListView)activity.findViewById(R.id.searchGroupListView));
        		if (activity.groupAdapter == null) {
                   	activity.groupAdapter = new FindMapGroupAdapter(
                   			activity, activity.groupCursors, activity.getLayoutInflater());

                   	groupList.setAdapter(activity.groupAdapter);
                   	groupList.setOnGroupExpandListener(new SearchMapGroupExpandListener(activity, groupList));
                   	groupList.setOnChildClickListener(new SearchMapChildClickListener(activity));
                   	groupList.setOnScrollListener(new SearchMapLoadMoreListener(activity));
           		}
                if (groupList.getVisibility() != View.VISIBLE) { 
                	groupList.setVisibility(ExpandableListView.VISIBLE);
                	activity.findViewById(R.id.searchGroupProgressing).setVisibility(View.GONE);
                }
                if (FindMapService.hasUnloadedResults() == false) {
                	groupList.removeFooterView(activity.groupFooter);
                	if (FindMapService.getPublicGroups() != null 
                	&& FindMapService.getPublicGroups().size() > 0) {
                	} else groupList.addFooterView(activity.groupEmptyView);
                }
                String s = "Search groups count = " + FindMapService.getPublicGroups().size();
                activity.groupAdapter.notifyDataSetChanged();
               
        	} else if (resultCode == 11)  {
        		final ExpandableListView groupList = 
        			((ExpandableListView)activity.findViewById(R.id.searchGroupListView));
 		   		if (activity.groupAdapter == null) {
                   	activity.groupAdapter = new FindMapGroupAdapter(
                   			activity, activity.groupCursors, activity.getLayoutInflater());

                   	groupList.setAdapter(activity.groupAdapter);
                   	groupList.setOnGroupExpandListener(new SearchMapGroupExpandListener(activity, groupList));
                   	groupList.setOnChildClickListener(new SearchMapChildClickListener(activity));
                   	groupList.setOnScrollListener(new SearchMapLoadMoreListener(activity));
        		}
                if (groupList.getVisibility() != View.VISIBLE) { 
                	groupList.setVisibility(ExpandableListView.VISIBLE);
                	activity.findViewById(R.id.searchGroupProgressing).setVisibility(View.GONE);
                }
                if (FindMapService.hasUnloadedResults() == false) {
                	groupList.removeFooterView(activity.groupFooter);
                	if (FindMapService.getPublicGroups() != null 
                    	&& FindMapService.getPublicGroups().size() > 0) {
                    	} else groupList.addFooterView(activity.groupEmptyView);
                }
                String s = "Search groups count = " + FindMapService.getPublicGroups().size();
                activity.groupAdapter.notifyDataSetChanged();
        	} else if (resultCode == 3) {
        		activity.updateMapList(true); // Update old and new maps
        		activity.searching = false;
        	} else if (resultCode == 2) {
        		// Code 2 opens the retry dialog built in onCreateDialog.
        		activity.showDialog(0);
        	}
        }
    }
	
	WebMapExpandableAdapter groupAdapter;
	private WebMapCursorAdapter mapAdapter;
	Cursor cursor;
	
	/**
	 * Columns read for every map row; _id is included because Android cursor adapters require it.
	 */
	static final String [] projection = {
		"title",
		"snippet",
		"item",
		"_id"
	};
	
   private SearchMapResultReceiver resultReceiver;
    
    final SearchMapResultReceiver getResultReceiver() 
    {
        // Created lazily once and reused, so every service request reports to the same receiver.
        if (resultReceiver == null) resultReceiver = new SearchMapResultReceiver(this, new Handler());
        return resultReceiver;
    }
    
    /**
     * groupID -1 searches without a group. onCreate and onNewIntent call this after setting query.
     */
    final void startSearch(int groupID)
    {
    	String s = "Query = " + query;    	
    	FindMapService.clearCancel();
        Intent intent = new Intent(this, FindMapService.class);
        intent.putExtra("RESULTRECEIVER", getResultReceiver());
        intent.putExtra("GROUP", groupID);
        intent.putExtra("QUERY", query);
        startService(intent);
    }

    /** Requests more maps or more groups, depending on the current tab. */
    void loadMoreResults() {
    	// On tab 0 this asks for the next page of maps (NEWSEARCH false); on the groups tab it
    	// sends ACTION 7. searching stays true until a result code clears it, so repeated scroll
    	// calls send only one request.
    	if (!searching) {
    		if (getTabHost().getCurrentTab() == 0) {
    			Intent intent = new Intent(this, FindMapService.class);
    			intent.putExtra("RESULTRECEIVER", getResultReceiver());
    			intent.putExtra("GROUP", -1);
    			intent.putExtra("NEWSEARCH", false);
    			searching = true;
    			startService(intent);
    		} else {
    			Intent intent = new Intent(this, FindMapService.class);
    			intent.putExtra("RESULTRECEIVER", getResultReceiver());
    			intent.putExtra("ACTION", 7);
    			searching = true;
    			startService(intent);
    		}
    	}
    }
    
    /** Clears the flags and empty-result footers of a failed request before it is made again. */
    final void clearDataAndViewForNewSearch() {
    	((ListView) findViewById(R.id.searchMapListView)).removeFooterView(mapEmptyView);
    	((ExpandableListView) findViewById(R.id.searchGroupListView)).removeFooterView(groupEmptyView);
    	searchDone = false;
    	searching = false;
    }
    
    protected final void loadGroup(int groupID) {
    	
    	// Only a group with no cached cursor is requested, with ACTION 8; result code 10 then
    	// caches its cursor.
    	Cursor c = (Cursor)groupCursors.get(groupID);
    	if (c == null) {
    		Intent intent = new Intent(this, FindMapService.class);
    		intent.putExtra("RESULTRECEIVER", getResultReceiver());
    		intent.putExtra("GROUP", groupID);
    		intent.putExtra("ACTION", 8);
    		startService(intent);
    	}
    }
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchmapresults);
        Resources res = getResources();
        android.widget.TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;
        
        LayoutInflater li = getLayoutInflater();
        // The tab contents are inflated into the tab host before the specs refer to their ids.
        li.inflate(R.layout.searchmaptabs, tabHost.getTabContentView(), true);
  
        // Create the tab specs and add them to the tab host.
        spec = tabHost.newTabSpec("maps").setIndicator(res.getString(R.string.maps), res.getDrawable(R.drawable.mymaps_maps_selector))
                .setContent(R.id.searchmapresults);
        
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec("groups").setIndicator(res.getString(R.string.groups), res.getDrawable(R.drawable.search_tab_groups_selector))
                .setContent(R.id.searchgroupresults);
        tabHost.addTab(spec);
        
        tabHost.setOnTabChangedListener(new SearchMapTabListener());

        tabHost.setCurrentTab(0);
        
        /* Get the intent object sent to the activity from the Android OS. */
        intent = getIntent();

        /* Parse the sent intent to extract the type of the intent action. */
        intent.getAction();
        // ACTION_SEARCH records the query and searches with no group. ACTION_VIEW repeats the
        // search in the group and query given by the intent. Other actions start nothing.
        int groupID = -1;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	query = intent.getStringExtra("query");
        	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
        			SearchMapRecentSuggestionsProvider.AUTHORITY,
        			SearchMapRecentSuggestionsProvider.MODE);
        	suggestions.saveRecentQuery(query, null);
        	startSearch(groupID);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	groupID = intent.getIntExtra("GROUP", -1);
        	query = intent.getStringExtra("QUERY");
        	startSearch(groupID);
        }
        
        // This is created after startSearch, which is fine: results are posted to the main
        // thread's handler and run only after onCreate returns.
        groupCursors = new HashMap();
        // The map list shows the rows with groupid -1 that belong to no group. updateMapList
        // requeries this cursor as the service adds rows.
        cursor = managedQuery(CatalogContentProvider.CONTENT_URI, projection,
        		"groupid = -1 AND subgroupid IS NULL",
        		null, null);
        
        // Both lists start with a loading footer, which is removed once the service reports that
        // no results remain.
        ListView mapList = (ListView)findViewById(R.id.searchMapListView);
        mapFooter = getLayoutInflater().inflate(R.layout.findmap_loading, null);
        mapList.addFooterView(mapFooter);
        
        ExpandableListView groupList = (ExpandableListView)findViewById(R.id.searchGroupListView);
        groupFooter = getLayoutInflater().inflate(R.layout.findmap_loading, null);
        groupList.addFooterView(groupFooter);
        
        
        
        // Each list gets its own no-result view, because one view can have only one parent. Both
        // share one SearchMapToastListener.
        mapEmptyView = getLayoutInflater().inflate(R.layout.no_search_result_found, null);
        groupEmptyView = getLayoutInflater().inflate(R.layout.no_search_result_found, null);
        
        SearchMapToastListener stl = new SearchMapToastListener(this);
        mapEmptyView.setOnClickListener(stl);
        groupEmptyView.setOnClickListener(stl);
   }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// FindMapService's loaded-group state is cleared when this screen is destroyed.
    	FindMapService.clearLoadedGroups();
    }
    
	private View mapFooter;
	View groupFooter;
	private View mapEmptyView;
	View groupEmptyView;
	
	boolean searchDone = false;
	
    /**
     * The first call creates the map adapter and listeners and passes that call's removeFooter to
     * the scroll listener. Every call requeries the cursor, so rows added by the service appear.
     * With removeFooter, the loading footer goes, and once searchDone is set an empty cursor adds
     * the no-result footer. Any rows remove that footer again.
     */
    private void updateMapList(boolean removeFooter) {

    	ListView mapList = (ListView)findViewById(R.id.searchMapListView);
       if (mapAdapter == null) {
    	   mapAdapter = new WebMapCursorAdapter(this, 
    			   cursor, getLayoutInflater());
    	   mapList.setAdapter(mapAdapter);
           mapList.setOnItemClickListener(new SearchMapItemClickListener(this));
           mapList.setOnScrollListener(new SearchMapScrollListener(this, removeFooter));
    	} 
        if (mapList.getVisibility() != View.VISIBLE) { 
        	mapList.setVisibility(ListView.VISIBLE);
        	findViewById(R.id.searchMapProgressing).setVisibility(View.GONE);
        }
    	cursor.requery();
    	mapAdapter.notifyDataSetChanged();
    	mapList.invalidate();
    	if (removeFooter == true) {
    		mapList.removeFooterView(mapFooter);
    		if (searchDone == true) {
    			if (cursor.getCount() > 0) {
    			} else {
    				mapList.addFooterView(mapEmptyView);
    			}
    		}
    	}
        if (cursor.getCount() > 0) {
        	mapList.removeFooterView(mapEmptyView);
        }
    }

	
	@Override
  	protected Dialog onCreateDialog(int id) {

	    Dialog dialog = null;
	    switch(id) {
	    case 0:
	        // Network-failure dialog for result code 2. Try again goes to SearchMapDialogListener
	        // and cancel to CancelButtonListener; other ids fall back to the superclass.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
            builder.setMessage(R.string.map_failed_load_network)
            .setPositiveButton(R.string.try_again, new SearchMapDialogListener(this))
            .setNegativeButton(R.string.cancel, new CancelButtonListener());
            dialog = builder.create();
	        break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	}
    
    
    
  
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
   
   

    /**
     * Resets the tabs to the progress state and removes both empty-result footers. searchDone is
     * reset so the new search can show them again, and the old search's group maps are forgotten.
     * Only ACTION_SEARCH restarts, always with no group.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        ListView listView = (ListView)findViewById(R.id.searchMapListView);
        listView.setVisibility(ListView.GONE);
        findViewById(R.id.searchMapProgressing).setVisibility(View.VISIBLE);
        if (mapEmptyView != null) {
        	ListView lv = (ListView)findViewById(R.id.searchMapListView);
        	if (lv != null) {
        		lv.removeFooterView(mapEmptyView);
        	}
        }
        if (groupEmptyView != null) {
        	ExpandableListView elv = (ExpandableListView)findViewById(R.id.searchGroupListView);
        	if (elv != null) {
        		elv.removeFooterView(groupEmptyView);
        	}
        }
        searchDone = false;
        groupCursors.clear();
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	String query = intent.getStringExtra("query");
        	this.query = query;
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
            		SearchMapRecentSuggestionsProvider.AUTHORITY,
            		SearchMapRecentSuggestionsProvider.MODE);
            suggestions.saveRecentQuery(query, null);
            startSearch(-1);
        } 
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_MapView:
                Intent intent = new Intent()
                    .setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName())
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // REORDER_TO_FRONT brings an existing MapViewActivity forward instead of starting
                // another.
                startActivity(
                    new Intent()
                        .setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName())
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                handled = true;
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
}
