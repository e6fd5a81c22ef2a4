/*
 * Runs a catalog search for one group or query and shows the rows in a paged list. onCreate starts
 * the first search and queries the provider for rows with the given groupid. The receiver calls
 * refreshResults as pages arrive, and the scroll listener calls requestMoreResults to fetch the
 * next page. The searching flag and the loading footer together decide whether another page may be
 * requested. A NetworkStateReceiver is registered only while the screen is in the foreground.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.client.webmap.CatalogContentProvider;
import com.esri.android.client.webmap.FindMapService;

public class QueryMapActivity extends Activity {
	Cursor resultsCursor;
	/**
	 * Set when a page request is sent and cleared on result codes 3 and 2, so only one page
	 * request runs at a time.
	 */
	boolean searching = false;

	private String query;

	/**
	 * Taken from the "GROUP" extra, with -1 when it is absent, and sent with every request.
	 */
	int groupId;

	private WebMapCursorAdapter resultAdapter;

	private NetworkStateReceiver networkReceiver;

	private View footerView;
	
	@Override
	public void onBackPressed() {
		// onCreate calls clearCancel before its first search, so this request does not carry over
		// to a later search.
		FindMapService.requestCancel();
		super.onBackPressed();
	}
	
	/**
	 * The request has no ACTION extra, and each call creates a new receiver on a Handler for the
	 * calling thread. Called from onCreate before the cursor and footer exist, this works because
	 * the reply is posted to the Handler and runs after onCreate returns.
	 */
	final void startSearch() {
		String detail = "Query = " + query;
		Intent requestItems = new Intent(this, FindMapService.class);
		requestItems.putExtra("RESULTRECEIVER", new QueryMapActivity$SearchMapResultReceiver(
				this, new Handler()));
		requestItems.putExtra("GROUP", groupId);
		requestItems.putExtra("QUERY", query);
		startService(requestItems);
	}
	
	/**
	 * The adapter and its click and scroll listeners are attached on the first call. Each call
	 * requeries the cursor so new rows show, and removeFooter is true only for code 12.
	 */
	final void refreshResults(boolean removeFooter) {
		ListView resultList = (ListView) findViewById(R.id.searchMapListView);
		if (resultAdapter == null) {
			resultAdapter = new WebMapCursorAdapter(
				QueryMapActivity.this, resultsCursor,
				getLayoutInflater());
			resultList.setAdapter(resultAdapter);
			resultList.setOnItemClickListener(new QueryMapItemClickListener(this));
			resultList.setOnScrollListener(new QueryMapScrollListener(this));
		}
		resultsCursor.requery();
		if(resultList.getVisibility() != View.VISIBLE) {
			resultList.setVisibility(View.VISIBLE);
			findViewById(R.id.searchMapProgressing).setVisibility(View.GONE);				
		}
		if(removeFooter) {
			resultList.removeFooterView(footerView);
		}
		resultAdapter.notifyDataSetChanged();
	}

	// Requests the next page of results unless a request is already running or the last page,
	// which removes the loading row, has come.
	final void requestMoreResults() {
		if (!searching && ((ListView) findViewById(R.id.searchMapListView)).getFooterViewsCount() > 0) {
			Intent requestItems = new Intent(this, FindMapService.class);
			requestItems.putExtra("RESULTRECEIVER", new QueryMapActivity$SearchMapResultReceiver(
					this, new Handler()));
			requestItems.putExtra("GROUP", groupId);
			requestItems.putExtra("NEWSEARCH", false);
			// searching is set before the service starts, so a scroll callback that comes before
			// the reply sends nothing more.
			searching = true;
			startService(requestItems);
		}
	}

	// Ends the pending page request so that it can be sent again.
	final void clearDataAndViewForNewSearch() {
		searching = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmap);
		Intent passedin = getIntent();
		// If "GROUP" is missing, -1 falls through to the default caption below.
		groupId = passedin.getIntExtra("GROUP", -1);
		query = passedin.getStringExtra("QUERY");
		FindMapService.clearCancel();
		startSearch();

		TextView label = (TextView) findViewById(R.id.ArcGIS_button);
		// Groups 4 to 9 each get their own caption, and any other id gets the generic action-bar
		// caption.
		switch (groupId) {
		case 4:
			label.setText(R.string.dashboard_feature_content);
			break;
		case 5:
			label.setText(R.string.dashboard_most_popular);
			break;
		case 6:
			label.setText(R.string.dashboard_hightest_rated);
			break;
		case 7:
			label.setText(R.string.dashboard_most_comments);
			break;
		case 8:
			label.setText(R.string.dashboard_recent);
			break;
		case 9:
			label.setText(R.string.dashboard_collection_samples);
			break;
		default:
			label.setText(R.string.action_bar_caption);
			break;
		}
		
		// Unlike the tab screen, this projection also reads the "_data" column.
		final String[] projection = { 
				"title",
				"snippet",
				"_data",
				"item",
				"_id" };

		resultsCursor = managedQuery(CatalogContentProvider.CONTENT_URI,
				projection, "groupid=" + groupId, null,
				null);
		ListView listView = (ListView) findViewById(R.id.searchMapListView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		footerView = getLayoutInflater().inflate(R.layout.findmap_loading, null);
		// The footer is not selectable and is added before refreshResults sets the adapter.
		listView.addFooterView(footerView, null, false);
		
		
	}

	/**
	 * Dialog 0 is shown by the receiver on code 2, and its positive button is handled by
	 * QueryMapOkListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: // ERROR CONNECTING NETWORK 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.map_failed_load_network);
			builder.setPositiveButton(R.string.try_again,
					new QueryMapOkListener(this));
			builder.setNegativeButton(R.string.cancel,
					new QueryMapCancelClickListener());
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
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@Override
	  protected void onPause() {
	    super.onPause();

	    // stop listening to network change broadcast
	    networkReceiver.cancelWait();
	    // cancelWait runs first and interrupts any wait thread the receiver started after losing
	    // connectivity. Unregistering alone would leave that thread running.
	    unregisterReceiver(networkReceiver);
	  }
	
	@Override
	  protected void onResume() {
	    super.onResume();
	    // A new receiver is registered on every resume and unregistered in onPause, so it only
	    // listens while the screen is visible.
	    networkReceiver = new NetworkStateReceiver();
	    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	  }
}
