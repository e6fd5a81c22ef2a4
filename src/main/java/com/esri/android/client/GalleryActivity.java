/*
 * A gallery dashboard of six ResizableGalleryButtons plus search and map buttons, laid out
 * horizontally when the display is wider than it is tall and vertically otherwise. Each gallery
 * button gets a GalleryHolder text-size listener bound to this activity. applyTextSize keeps all
 * six at the smallest size reported so far, so their labels match. The open* methods start
 * QueryMapActivity with a QUERY and a GROUP id: an empty query with group 4 to 8, or an owner
 * query with group 9. onConfigurationChanged sets the layout again and rebinds every button, since
 * the new content view replaces all views.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class GalleryActivity extends Activity {

	/**
	 * Captured only in onCreate, where they pick the first layout.
	 */
	private int screenWidth;
	private int screenHeight;

	private void listenForTextSize(ResizableGalleryButton view) {
		// findViewById returns null when the current layout lacks the id, so a missing button gets
		// no listener.
		if (view != null) {
			view.setTextSizeCalculatedListener(new GalleryHolder(this));
		}
	}

	float textSize;
	ResizableGalleryButton featuredContentButton;
	ResizableGalleryButton mostPopularButton;
	ResizableGalleryButton highestRatedButton;
	ResizableGalleryButton mostCommentsButton;
	ResizableGalleryButton recentButton;
	ResizableGalleryButton collectionSamplesButton;

	// keeps all gallery buttons at the smallest text size calculated so far
	void applyTextSize(float size) {
		// Sizes only ever shrink. For example, with textSize 20, a report of 16 sets all six
		// buttons to 16, and a later report of 18 is ignored. All six button fields must already
		// be bound by bindButtons.
		if (size < textSize) {
			textSize = size;
			featuredContentButton.getPaint().setTextSize(textSize);
			mostPopularButton.getPaint().setTextSize(textSize);
			highestRatedButton.getPaint().setTextSize(textSize);
			mostCommentsButton.getPaint().setTextSize(textSize);
			recentButton.getPaint().setTextSize(textSize);
			collectionSamplesButton.getPaint().setTextSize(textSize);
			// Changing a Paint's size does not redraw by itself, so the container is invalidated.
			findViewById(R.id.galleryButtonLayout).invalidate();
		}
	}

	private void bindButtons() {
		featuredContentButton = (ResizableGalleryButton)findViewById(R.id.featuredContent);
		listenForTextSize(featuredContentButton);
		featuredContentButton.setOnClickListener(new GalleryFeaturedContentClickListener(this));
		
		mostPopularButton = (ResizableGalleryButton)findViewById(R.id.mostPopular);
		listenForTextSize(mostPopularButton);
		mostPopularButton.setOnClickListener(new GalleryMostPopularClickListener(this));
		
		highestRatedButton = (ResizableGalleryButton)findViewById(R.id.highestRated);
		listenForTextSize(highestRatedButton);
		highestRatedButton.setOnClickListener(new GalleryHighestRatedClickListener(this));
		
		mostCommentsButton = (ResizableGalleryButton)findViewById(R.id.mostComments);
		listenForTextSize(mostCommentsButton);
		mostCommentsButton.setOnClickListener(new GalleryMostCommentsClickListener(this));
		
		recentButton = (ResizableGalleryButton)findViewById(R.id.recent);
		listenForTextSize(recentButton);
		recentButton.setOnClickListener(new GalleryRecentClickListener(this));
		
		collectionSamplesButton = (ResizableGalleryButton)findViewById(R.id.collectionSamples);
		listenForTextSize(collectionSamplesButton);
		collectionSamplesButton.setOnClickListener(new GalleryDataCollectionClickListener(this));
		// The baseline is read after all listeners are attached, and it is reset on every
		// bindButtons call, including after a configuration change.
		textSize = collectionSamplesButton.getTextSize();
		
		findViewById(R.id.searchButton).setOnClickListener(new GallerySearchClickListener(this));
		findViewById(R.id.mapview_button).setOnClickListener(new GalleryOpenMapListener(this));
	}

	public final void openSearch() {
		// onSearchRequested opens the activity's search UI.
		this.onSearchRequested();
	}

	public final void openQueryGroup4() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		// The empty query means that group id alone decides what QueryMapActivity lists; groups 4
		// to 8 each have their own method.
		intent.putExtra("QUERY", "");
		intent.putExtra("GROUP", 4);
		startActivity(intent);
	}

	public final void openQueryGroup5() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		intent.putExtra("QUERY", "");
		intent.putExtra("GROUP", 5);
		startActivity(intent);
	}


	public final void openQueryGroup6() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		intent.putExtra("QUERY", "");
		intent.putExtra("GROUP", 6);
		startActivity(intent);
	}

	public final void openQueryGroup7() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		intent.putExtra("QUERY", "");
		intent.putExtra("GROUP", 7);
		startActivity(intent);
	}

	public final void openQueryGroup8() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		intent.putExtra("QUERY", "");
		intent.putExtra("GROUP", 8);
		startActivity(intent);
	}

	public final void openCollectionSamples() {
		Intent intent = new Intent();
		intent.setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName());
		// Unlike the other open methods, this one sends a non-empty owner query with group 9.
		intent.putExtra("QUERY", "owner:EsriDataCollection");
		intent.putExtra("GROUP", 9);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Width against height at the moment of change picks the same layouts as onCreate.
		if (w > h) {
			setContentView(R.layout.gallery_horizontal_dashboard);
		} else {
			setContentView(R.layout.gallery_vertical_dashboard);
		}
		// setContentView discards the old button views, so the fields and listeners must be bound
		// again.
		bindButtons();
		TextView mTextView = (TextView) findViewById(R.id.ArcGIS_button);
		// The title text lives in the new layout, so it is set again after each inflation.
		mTextView.setText(R.string.dashboard_gallery);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		if (screenWidth > screenHeight) {
			setContentView(R.layout.gallery_horizontal_dashboard);
		} else {
			setContentView(R.layout.gallery_vertical_dashboard);
		}
		
		bindButtons();
		
		TextView mTextView = (TextView) findViewById(R.id.ArcGIS_button);
		mTextView.setText(R.string.dashboard_gallery);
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
		// Same menu handling as the other activities: settings, map view reordered to front,
		// otherwise the superclass result.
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
