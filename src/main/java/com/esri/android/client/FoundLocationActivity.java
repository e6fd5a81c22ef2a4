/*
 * Shows the details of one found location: a thumbnail, an address and lat/long from intent
 * extras, and a match confidence. The "CONFIDENCE" extra uses the same "high"/"medium"/"low"
 * strings that FindPlaceCandidate.getConfidence returns, and it is shown as a localized resource
 * string. The title view gets a FoundLocationClickListener bound to this activity, and close()
 * finishes the activity.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public class FoundLocationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bingresult_details);
		
		TextView mTextView = (TextView) findViewById(R.id.ArcGIS_button);
		mTextView.setText(R.string.location_information);
		// The listener is given this activity, whose public close() ends the screen.
		mTextView.setOnClickListener(new FoundLocationClickListener(this));

		Intent mIntent = getIntent();
		
		ImageView locationimageview=(ImageView)findViewById(R.id.locationImageView);
		// A missing "MAP_THUMBNAIL" extra yields null, so no bitmap is shown.
		locationimageview.setImageBitmap((Bitmap) mIntent.getParcelableExtra("MAP_THUMBNAIL"));
		
		TextView mTextViewR = (TextView) findViewById(R.id.addressText);
		mTextViewR.setText(mIntent.getStringExtra("LOCATION"));

		mTextViewR = (TextView) findViewById(R.id.latLongText);
		mTextViewR.setText(mIntent.getStringExtra("LATLONG"));
		
		mTextViewR = (TextView) findViewById(R.id.matchConfidence);
		String confidence = mIntent.getStringExtra("CONFIDENCE");
		// Calling equals on the literal copes with a null extra; null or any other value leaves
		// the field as the layout defines it.
		if ("high".equals(confidence)) {
			mTextViewR.setText(getResources().getString(R.string.high));
		} else if ("medium".equals(confidence)) {
			mTextViewR.setText(getResources().getString(R.string.medium));
		} else if ("low".equals(confidence)) {
			mTextViewR.setText(getResources().getString(R.string.low));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	public final void close() {
		// finish() returns to the previous activity on the back stack.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Handle item selection
		boolean returnvalue = false;
		// Settings starts SettingsActivity; the map item reorders MapViewActivity to the front;
		// anything else goes to the superclass.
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
