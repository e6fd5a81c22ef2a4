/*
 * Shows the maps of one group or folder. onCreate reads the ids from the launching intent and
 * starts the map-finding service with a result receiver. When results arrive, that receiver calls
 * showMapList. showMapList creates the adapter on its first call and afterwards only notifies it,
 * so it can be called repeatedly as results come in. A group id of -1 means no group was given,
 * and the folder id is searched instead.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;

public class ListMapActivity extends Activity {
	MapListAdapter adapter;
	int groupId;
	int folderId;
	
	// shows the list of found maps and hides the progress indicator
	static void showMapList(ListMapActivity activity) {
		ListView mapList = (ListView) activity.findViewById(R.id.searchMapListView);
		// The adapter and click listener are created only once; later calls reuse them and just
		// refresh the data.
		if (activity.adapter == null) {
			activity.adapter = new MapListAdapter(activity);
			mapList.setAdapter(activity.adapter);
			mapList.setOnItemClickListener(new MapListItemClickListener(activity));
		}
		// The progress indicator is swapped for the list only on a call that finds the list still
		// hidden, which is normally the first result.
		if (mapList.getVisibility() != View.VISIBLE){
			mapList.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.searchMapProgressing).setVisibility(
					View.GONE);
		}
		activity.adapter.notifyDataSetChanged();
	}
	
	static boolean isGroup(ListMapActivity activity) {
		// -1 is the default used in onCreate when the intent carries no GROUPID extra.
		return activity.groupId != -1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmap);
		// title
		TextView titleBButton = (TextView)findViewById(R.id.ArcGIS_button);
		titleBButton.setText("ListMapActivity");
		
		Intent intent = getIntent();
		
		groupId = intent.getIntExtra("GROUPID", -1);
		folderId = intent.getIntExtra("FOLDERID", -1);
		TextView searchText = (TextView)findViewById(R.id.searchMapText);
		searchText.setText(R.string.loading);
		
		String noStringYet = "Groupid = " + groupId;
		
		Intent findMapIntent = new Intent(this, FindMapService.class);
		// The Handler is created on the thread running onCreate, so the receiver's callbacks, and
		// with them showMapList, run on that thread and may touch views.
		findMapIntent.putExtra("RESULTRECEIVER", new ListMapActivity$SearchMapResultReceiver(this, new Handler()));
		boolean isGroup = groupId != -1;
		// The service gets a single id under GROUP: the group id when one was given, otherwise the
		// folder id, which is itself -1 if absent. ACTION 1 marks a group search and 2 a folder
		// search.
		findMapIntent.putExtra("GROUP", isGroup ? groupId : folderId);
		int action = isGroup ? 1 : 2;
		findMapIntent.putExtra("ACTION", action);
		startService(findMapIntent);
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
			// stacking a new one.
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
