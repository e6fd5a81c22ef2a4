/*
 * Shows an identify-result screen: a map thumbnail, a location line and a lat/long line taken from
 * the launching intent's "MAP_THUMBNAIL", "LOCATION" and "LATLONG" extras. Below them is a list of
 * four fixed strings shown through FoundFeaturesAdapter, whose item clicks go to
 * NoOpItemClickListener. Its options menu opens SettingsActivity or brings MapViewActivity to the
 * front.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class FoundFeaturesActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must come after requestWindowFeature, because window features have to be requested
		// before the content view is set.
		setContentView(R.layout.foundfeatures);

		TextView mTextView = (TextView) findViewById(R.id.ArcGIS_button);
		mTextView.setText(R.string.identify_result);
		Intent mIntent = getIntent();
		ImageView locationimageview = (ImageView) findViewById(R.id.locationImageView);
		// If the extra is absent, getParcelableExtra returns null and the image view is left
		// without a bitmap.
		locationimageview.setImageBitmap((Bitmap) mIntent.getParcelableExtra("MAP_THUMBNAIL"));

		TextView mTextViewR = (TextView) findViewById(R.id.addressText);
		// A missing extra gives null, which leaves the TextView empty.
		mTextViewR.setText(mIntent.getStringExtra("LOCATION"));

		mTextViewR = (TextView) findViewById(R.id.latLongText);
		mTextViewR.setText(mIntent.getStringExtra("LATLONG"));

		ListView lv = (ListView) findViewById(R.id.foundFeatures_ListView);
		String[] features = { "aaa", "bbb", "ccc", "ddd" };
		ListAdapter mListAdapter = new FoundFeaturesAdapter(this, features);
		lv.setAdapter(mListAdapter);
		lv.setOnItemClickListener(new NoOpItemClickListener());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Handle item selection
		boolean returnvalue = false;
		// Returns true for the two menu items handled here; any other item's result comes from the
		// superclass.
		switch (item.getItemId()) {
		case R.id.settings:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			returnvalue = true;
			break;
		case R.id.menu_MapView:
			Intent intent = new Intent();
			intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Intent selIntent = new Intent().setClassName(MapViewActivity.class.getPackage().getName(),
					MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(selIntent);
			returnvalue = true;
			break;
		default:
			returnvalue = super.onOptionsItemSelected(item);
		}
		return returnvalue;
	}
}
