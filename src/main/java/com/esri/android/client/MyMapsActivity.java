/*
 * Lists the user's folders in an expandable list backed by MyMapsExpandableAdapter, which takes
 * its data from the adapter itself rather than from a cursor. Requests go to FindMapService, each
 * with a new result receiver that notifies the adapter. onCreate only asks for a reload when the
 * first item of the first folder has no thumbnail yet.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Item;

import java.util.List;

public class MyMapsActivity extends Activity {
	String password;
	String username;
	private ExpandableListView groupListView;
	/**
	 * Package-visible so the result receiver can notify it when the service reports.
	 */
	MyMapsExpandableAdapter adapter;

	/**
	 * Unlike the tab screen, this checks no cache, so every call starts a new service request with
	 * its own receiver.
	 */
	final void requestFolderItems(int folderId) {
		String detail = "opening " + folderId;
		Intent intent = new Intent(this, FindMapService.class);
		intent.putExtra("RESULTRECEIVER", new MyMapsActivity$SearchMapResultReceiver(this, new Handler()));
		intent.putExtra("GROUP", folderId);
		intent.putExtra("ACTION", 2);
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroups);
		((TextView) findViewById(R.id.ArcGIS_button)).setText(R.string.dashboard_my_maps);
		Intent passedin = getIntent();
		username = passedin.getStringExtra("USERNAME");
		password = passedin.getStringExtra("PASSWORD");
		groupListView = ((ExpandableListView) findViewById(R.id.mygroups));

		// A fully transparent color hides the default expand indicator while keeping the groups
		// expandable.
		groupListView.setGroupIndicator(new ColorDrawable(0));
		groupListView.setDivider(null);
		groupListView.setDividerHeight(0);
		groupListView
				.setOnGroupClickListener(new MyMapsGroupClickListener(this));
		groupListView
				.setOnChildClickListener(new MyMapsChildClickListener(this));
		adapter = new MyMapsExpandableAdapter(MyMapsActivity.this);
		groupListView.setAdapter(adapter);
		
		// The first folder returned by getMyContents is treated as the user's own folder.
		List contents = FindMapService.getMyContents();
		if(contents != null && contents.size() > 0) {
			Folder me = (Folder)contents.get(0);
			try {
				List<Item> items = me.getItems();
				if(items != null && items.size() > 0) {
					// Thumbnails have not been loaded yet
					if(items.get(0).getThumbnailIfExists() == null) {
						Intent intent = new Intent(this, FindMapService.class);
						intent.putExtra("RESULTRECEIVER", new MyMapsActivity$SearchMapResultReceiver(this, new Handler()));
						intent.putExtra("ACTION", 3);
						startService(intent);
					}
				}
			} catch (CatalogException e) {
				e.printStackTrace();
			}
		}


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
}
