/*
 * Shows a list of maps for one search group and starts that search from the intent's extras.
 * onCreate reads the group and query, attaches a BaseListMapAdapter to the list with an item click
 * listener, makes the list visible and hides the progress view, then asks the adapter to start the
 * search. The options menu brings the map view forward or opens settings.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Activity that displays list of Feature Service or dynamic maps.
 */
public class BaseListMapActivity extends Activity {

	private int group;
	BaseListMapAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmap);

		TextView button = (TextView) findViewById(R.id.ArcGIS_button);
		button.setText("BaseListMapActivity");

		// Get the search parameters and start the query
		Intent i = getIntent();
		// A missing GROUP extra gives -1, which the adapter and the search both receive unchanged.
		group = i.getIntExtra("GROUP", -1);
		String query = i.getStringExtra("QUERY");

		ListView mapList = (ListView) this.findViewById(R.id.searchMapListView);
		// The adapter field starts out null on each new instance, so the adapter and the click
		// listener are attached once for this activity.
		if (adapter == null) {

			adapter = new BaseListMapAdapter(this, group);
			mapList.setAdapter(adapter);
			mapList.setOnItemClickListener(new BaseListItemClickListener(this));
		}

		// The list is shown and the progress view hidden before the search starts, so results come
		// in on a visible list.
		if (mapList.getVisibility() != View.VISIBLE) {
			mapList.setVisibility(View.VISIBLE);
			findViewById(R.id.searchMapProgressing).setVisibility(View.GONE);

		}
		// This runs on every onCreate, so recreating the activity sends the query to the service
		// again.
		adapter.startSearch(query, group);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.menu_MapView:
			// Bring the map view to the front
			Intent baseIntent = new Intent();
			baseIntent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
			baseIntent.setFlags(0x20000); // Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

			// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MapViewActivity in this task to the
			// front rather than stacking a new one.
			startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(),
					MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;

		case R.id.settings:
			// Create SettingsActivity
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		default:
			// Any other item is passed to the superclass, and its return value is returned.
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}
}
