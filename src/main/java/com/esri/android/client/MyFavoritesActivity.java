/*
 * Lists the user's favorite maps. onResume runs each time the screen is shown. It reads the stored
 * favorite ids for portal and mobile servers, takes the current favorites from the map-finding
 * service, and creates or refreshes the adapter. If there are any ids, it then starts the service
 * with action 6 and a result receiver that updates the list when lookups finish. The static
 * activeInstance lets refreshFavorites notify the adapter of the most recently created instance
 * from other code.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent satisfied by MyFavoritesActivity (also known as Favorites) can be fulfilled with
 * runtime modifiers such as user/password   No map URLs can be passed.
 */
public class MyFavoritesActivity extends Activity {
	
	/**
	 * Filled from FindMapService.getMyFavorites in onResume, and again by the result receiver on
	 * code 1.
	 */
	List favoriteMaps; 
	/**
	 * ids of the favorite maps
	 */
	private ArrayList favoriteIds;
	/**
	 * ids of the favorite maps on mobile servers
	 */
	ArrayList mobileFavoriteIds;
	
	FavoritesAdapter favoritesAdapter;
	String username;
	String password;
	ListView listView;
	
	/**
	 * Set in onCreate and not cleared in this class, so it refers to the most recently created
	 * instance.
	 */
	private static Context activeInstance;
	
	public static void refreshFavorites(){
		if (activeInstance != null){
			// The adapter exists only after the first onResume, hence this null check.
			if (((MyFavoritesActivity) activeInstance).favoritesAdapter != null){
				((MyFavoritesActivity) activeInstance).favoritesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/** Called when the activity is first created.  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmap);
		activeInstance = this;
		
		// title
		TextView favoritesButton = (TextView)findViewById(R.id.ArcGIS_button);
		favoritesButton.setText(R.string.dashboard_my_favorites);		
		listView = (ListView)findViewById(R.id.searchMapListView);
		// A null divider with zero height removes the separators between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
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
			startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			return true;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume (){
		super.onResume();
		
		// Credentials are read again from the launching intent on every resume.
		username = this.getIntent().getStringExtra("USERNAME");
		password = this.getIntent().getStringExtra("PASSWORD");	
		favoriteIds = ArcGISApp.getFavoritesAsList2();
		mobileFavoriteIds = ArcGISApp.getMobileServerFavoritesAsList();
		favoriteMaps = FindMapService.getMyFavorites();
		// The adapter and click listener are created on the first resume only; later resumes just
		// refresh the adapter.
		if (favoritesAdapter == null){	
			favoritesAdapter = new FavoritesAdapter(this);	        
			listView.setAdapter(favoritesAdapter);
			OnItemClickListener onItemClickListener = new FavoriteItemClickListener(this);		
			listView.setOnItemClickListener(onItemClickListener);
			
		}else{
			favoritesAdapter.notifyDataSetChanged();
		}
		// With no ids of either kind there is nothing to look up, so the list is shown at once and
		// the service is not started.
		if (favoriteIds.size() <= 0 && mobileFavoriteIds.size() <= 0){
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.searchMapProgressing).setVisibility(
					View.GONE);
			return;
		}
		
		Intent favoritesMapIntent = new Intent(this, FindMapService.class);
		favoritesMapIntent.putExtra("ACTION", 6);
		// Each id list goes into the intent only when it is non-empty, so the service may receive
		// one list, the other or both.
		if (favoriteIds.size() > 0){
			favoritesMapIntent.putStringArrayListExtra("FAVORITES", favoriteIds);
		}
		if (mobileFavoriteIds.size() > 0){
			favoritesMapIntent.putStringArrayListExtra("FAVORITES_MOBILE_SERVER", mobileFavoriteIds);		
		}
		MyFavoritesActivity$FindMapResultReceiver srr = new MyFavoritesActivity$FindMapResultReceiver(this, new Handler());
		favoritesMapIntent.putExtra("RESULTRECEIVER",srr);
		// Credentials are passed only when both are present.
		if (username != null && password != null){
			favoritesMapIntent.putExtra("USERNAME", username);
			favoritesMapIntent.putExtra("PASSWORD", password);
		}
		startService(favoritesMapIntent);	
	}
}
