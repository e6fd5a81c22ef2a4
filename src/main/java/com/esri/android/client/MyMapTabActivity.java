/*
 * Shows the signed-in user's catalog in two tabs, a flat map list and an expandable folder list,
 * both read from CatalogContentProvider. onCreate first queries the local rows and starts
 * FindMapService only when none are cached yet. The service reports back through one shared
 * SearchMapResultReceiver, which calls refreshActiveTab or stores folder cursors in groupCursors.
 * Adapters are built lazily on the first refresh, so the data must be present before they bind.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.esri.android.client.webmap.CatalogContentProvider;
import com.esri.android.client.webmap.FindMapService;

import java.util.HashMap;

public class MyMapTabActivity extends TabActivity {
	String username, password;
	private WebMapCursorAdapter listAdapter;
	private BaseExpandableListAdapter groupAdapter;
	Cursor mapsCursor;
	/**
	 * Raw map from boxed folder id to that folder's cursor. A missing key means the folder's items
	 * have not been loaded yet.
	 */
	HashMap groupCursors;

	/**
	 * The receiver reuses this projection for its folder queries, so both tabs see the same
	 * columns.
	 */
	static final String[] projection = { 
			"title",
			"snippet",
			"item",
			"_id" };

	/**
	 * Created lazily by getSearchResultReceiver and passed with every service request, so all
	 * replies reach one instance.
	 */
	private MyMapTabActivity$SearchMapResultReceiver resultReceiver;

	/**
	 * Loading row that onCreate adds to the map list. refreshActiveTab(true) removes it once the
	 * full result has come.
	 */
	private View footerView;

	// Requests the items of a folder unless they have already been loaded.
	final void requestFolderItems(int folderId) {
		// folderId is boxed to an Integer here, matching the boxed key the receiver uses when it
		// puts the cursor.
		if (groupCursors.get(folderId) == null) {
			Intent requestItems = new Intent(this, FindMapService.class);
			requestItems.putExtra("RESULTRECEIVER", getSearchResultReceiver());
			requestItems.putExtra("GROUP", folderId);
			requestItems.putExtra("ACTION", 2);
			startService(requestItems);
		}
	}
	
	/**
	 * Tab 0 refreshes the map list and any other tab refreshes the folder list. Each list gets its
	 * adapter and listeners the first time it is refreshed. On that first pass the list is made
	 * visible and its progress view hidden.
	 */
	final void refreshActiveTab(boolean removeFooter) {
		if(getTabHost().getCurrentTab() == 0) {
			ListView listView = (ListView) findViewById(R.id.myMapListView);
			if (listAdapter == null) {
				
				listAdapter = new WebMapCursorAdapter(MyMapTabActivity.this,
						mapsCursor, getLayoutInflater());
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new MapTabItemClickListener(this));
				
			}
			if(listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.searchMapProgressing).setVisibility(View.GONE);				
			}
			if(removeFooter) {
				listView.removeFooterView(footerView);
			}
			// Requery before notifying, so the adapter rebinds against rows the service has just
			// written.
			mapsCursor.requery();
			listAdapter.notifyDataSetChanged();
		} else {
			ExpandableListView listView = (ExpandableListView) findViewById(R.id.myGroupListView);
			if (groupAdapter == null) {
				groupAdapter = new FolderGroupAdapter(MyMapTabActivity.this,
						groupCursors, getLayoutInflater());
				listView.setDivider(null);
				listView.setDividerHeight(0);
				listView.setAdapter(groupAdapter);
				listView.setOnGroupExpandListener(new MapTabGroupExpandListener(this,
						listView));
				listView.setOnChildClickListener(new MapTabChildClickListener(this));
			}
			if(listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.searchGroupProgressing).setVisibility(View.GONE);				
			}
			// The folder adapter reads groupCursors directly, so cursors added by the receiver
			// show up after this notification.
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	final MyMapTabActivity$SearchMapResultReceiver getSearchResultReceiver() {
		// One receiver is kept for the activity's life, so replies to every request made from this
		// screen arrive at the same object.
		if(resultReceiver == null) {
			resultReceiver = new MyMapTabActivity$SearchMapResultReceiver(this, new Handler());
		}
		return resultReceiver;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent passedin = getIntent();
		username = passedin.getStringExtra("USERNAME");
		password = passedin.getStringExtra("PASSWORD");
		setContentView(R.layout.searchmapresults);
		Resources res = getResources();
		TabHost tabHost = getTabHost();
		// The tab layouts must be inflated into the tab content view before addTab, because
		// setContent looks them up by id.
		getLayoutInflater().inflate(R.layout.mymaptabs,
				tabHost.getTabContentView(), true);

		tabHost.addTab(tabHost
				.newTabSpec("maps")
				.setIndicator(
						res.getString(R.string.maps),
						res.getDrawable(R.drawable.mymaps_maps_selector))
				.setContent(R.id.mymaps));
		tabHost.addTab(tabHost
				.newTabSpec("groups")
				.setIndicator(
						res.getString(R.string.folders),
						res.getDrawable(R.drawable.mymaps_folders_selector))
				.setContent(R.id.myfolders));
		tabHost.setOnTabChangedListener(new MapTabChangeListener(this));
		tabHost.setCurrentTab(0);
		// groupCursors must exist before any reply can arrive, since the receiver and
		// requestFolderItems both use it.
		groupCursors = new HashMap();
		// Only rows with groupid 1 fill the map tab.
		mapsCursor = managedQuery(CatalogContentProvider.CONTENT_URI,
				projection, "groupid = 1", null,
				null);
		ListView listView = (ListView) findViewById(R.id.myMapListView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The footer is added before any adapter is set on the list, which older ListView versions
		// require for footers to show.
		footerView = getLayoutInflater().inflate(R.layout.findmap_loading, null);
		listView.addFooterView(footerView);

		// Cached rows are shown at once and the footer is dropped. Otherwise the service is asked
		// to load them (ACTION 3), and the receiver refreshes the list when it replies.
		if(mapsCursor != null && mapsCursor.getCount() > 0) {
			refreshActiveTab(true);
		} else {
			Intent requestItems = new Intent(this, FindMapService.class);
			requestItems.putExtra("RESULTRECEIVER", getSearchResultReceiver());
			requestItems.putExtra("ACTION", 3);
			startService(requestItems);			
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Shown by the receiver on code 2. Its buttons are handled by MapTabDialogListener and
		// MapTabCancelClickListener.
		case 0: // ERROR CONNECTING NETWORK 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.map_failed_load_network);
			builder.setPositiveButton(R.string.try_again,
					new MapTabDialogListener(this));
			builder.setNegativeButton(R.string.cancel,
					new MapTabCancelClickListener());
			dialog = builder.create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MapViewActivity forward instead of
		// starting a second one.
		case R.id.menu_MapView: {
			Intent openMapViewIntent = new Intent();
		    openMapViewIntent.setClassName(
		    		MapViewActivity.class.getPackage().getName(),
		    		MapViewActivity.class.getName());
		    openMapViewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		}
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			// Items not handled here go to the platform, whose result is returned.
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

}
