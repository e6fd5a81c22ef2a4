/*
 * Shows the user's groups in an expandable list whose children come from per-group catalog
 * cursors. onCreate creates the childCursors map and hands that same map to WebMapGroupAdapter.
 * Cursors that the result receiver later stores under a group id therefore become visible once the
 * adapter is notified. Group expansion and child clicks are handled by separate listener classes.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;

public class MyGroupsActivity extends Activity {
	
	/**
	 * The columns requested for each group's child cursor when the result receiver queries the
	 * catalog provider.
	 */
	static final String[] projection = new String[] 
	    {"title", "snippet", 
		 "item", "_id",};

	ExpandableListView groupList;
	WebMapGroupAdapter groupsAdapter;
	HashMap childCursors;
	
	String username;
	String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroups);
		
		// title
		TextView titleBButton = (TextView)findViewById(R.id.ArcGIS_button);
		titleBButton.setText(R.string.dashboard_my_groups);
		
		Intent intent = this.getIntent();
		
		// Credentials from the launching intent; each is null when its extra is absent.
		username = intent.getStringExtra("USERNAME");
		password = intent.getStringExtra("PASSWORD");
		
		groupList = (ExpandableListView)findViewById(R.id.mygroups);
		groupList.setDivider(null);
		groupList.setDividerHeight(0);
		groupList.setOnGroupExpandListener(new MyGroupsExpandListener(this));
		groupList.setOnChildClickListener(new MyGroupsChildClickListener(this));

		// Keyed by group id. It must exist before the adapter is built, because the adapter is
		// given this map.
		childCursors = new HashMap();
		
		groupsAdapter = new WebMapGroupAdapter(this, childCursors , getLayoutInflater());			
		groupList.setAdapter(groupsAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_MapView:
			Intent intent = new Intent();
			intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// REORDER_TO_FRONT brings an existing map view activity to the front instead of
			// starting another one.
			startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			return true;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
