/*
 * Shows the details of the catalog item held in the static item field: thumbnail, rating, owner,
 * summary, title, HTML description, date, tags and extent, plus a favorites toggle and a view
 * button. The caller must set the item through setItem before starting this activity; if it is
 * null, onCreate shows a toast and finishes. The contents field starts as "loading" and is filled
 * asynchronously by WebMapLoadTask. openMapView just finishes when the screen was launched from
 * the map view; otherwise it opens the item with the credentials and map URLs read from the
 * intent.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.esri.core.geometry.Envelope;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Item;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

/**
 * DO NOT INSTANTIATE THIS ACTIVITY UNLESS YOU HAVE A VALID ITEM TO SHOW
 */
public class MapDetailsActivity extends Activity {
	
	/**
	 * Static so that a caller can hand over the Item before the activity exists; it is shared by
	 * every instance of this activity.
	 */
	static Item item;  // the item whose details we are showing

	private ToggleButton favoritesToggle;
	
	/**
	 * Read from the FROMMAPVIEW extra; when true, opening the map only needs to close this screen
	 * and return.
	 */
	private boolean fromMapView;

	String mapUrls;
	String user;
	String password;
	Context context;
	TextView contentsView;
	
	public static Item getItem() {
		return item;
	}
	public static void setItem(Item item) {
		MapDetailsActivity.item = item;
	}
	
	/**
	 * When the item is null and the screen was not opened from the map view, nothing happens and
	 * the screen stays open.
	 */
	final void openMapView(String mapUrls, String user, String password) {		
		if (fromMapView){
			finish();
		}else if (item != null){
			MapUtils.openItem(context, item, mapUrls, user, password);
			finish();
		}
	}
	
	public final void toggleFavorite(){
		// The item must be non-null here. After adding or removing the id, the toggle is set from
		// the state stored in ArcGISApp, so it shows what was actually stored rather than the raw
		// click.
		String itemId = item.getId();
		MapUtils.favoriteAddOrRemove2(itemId, mapUrls, user);
		favoritesToggle.setChecked(ArcGISApp.isFavorite(itemId));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mapdetails);
		context = this;
		
		// finish() does not stop onCreate from running on, so all the remaining setup sits in the
		// else branch.
		if (item == null){
			Toast.makeText(getApplicationContext(), R.string.could_not_open_details, Toast.LENGTH_LONG).show();
			finish();
		}else{

		// title
		TextView titleBButton = (TextView)this.findViewById(R.id.ArcGIS_button);
		titleBButton.setText(R.string.mapdetails_title);
		
		// extract out values from the intent
		user = this.getIntent().getStringExtra("USER");
		// An empty USER or PASSWORD extra is turned into null, so an empty value and a missing one
		// are treated alike.
		user = "".equals(user) ? null : user;
		
		password = this.getIntent().getStringExtra("PASSWORD");
		password = "".equals(password) ? null : password;
		mapUrls = this.getIntent().getStringExtra("MAPURLS");
		fromMapView = this.getIntent().getBooleanExtra("FROMMAPVIEW", false);
		
		final byte[] thumbnail = item.getThumbnailIfExists();
		
		if (thumbnail != null){
			ImageView thumbnailView = (ImageView) findViewById(R.id.webMapThumbnail);
			thumbnailView.setImageBitmap(MapUtils.createRoundedThumbnail(this.getResources(), thumbnail));
			// The reload listener on the thumbnail is attached only when a thumbnail exists.
			thumbnailView.setOnClickListener(new MapDetailsReloadListener(this));
		}
		Drawable ratingDrawable;
		// The average rating is rounded to the nearest whole star, so 3.6 becomes 4 and picks
		// rating_4. Any value outside 0 to 5 falls back to rating_0.
		switch (Math.round(item.getAvgRating())) {
			case 0 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_0); break;
			case 1 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_1); break;		
			case 2 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_2); break;		
			case 3 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_3); break;		
			case 4 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_4); break;		
			case 5 : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_5); break;			
			default : ratingDrawable = this.getResources().getDrawable(R.drawable.rating_0);
		}
		
		ImageView numberOfRatings = (ImageView) findViewById(R.id.rating);	
		numberOfRatings.setImageDrawable(ratingDrawable);
	
		String byText = this.getResources().getString(R.string.mapdetails_by);
		String owner = "";
		// A CatalogException leaves owner as "", so the field then shows only the "by" label
		// followed by a colon.
		try {
			owner =item.getOwnerName();
		} catch (CatalogException e) {
		}
		((TextView) findViewById(R.id.webMapOwner)).setText(byText + ": " + MapUtils.nullToEmpty(owner));
		// Uses the same rounded average as the star image, followed by the number_ratings string.
		String ratings = ""+Math.round(item.getAvgRating());
		ratings += " " + this.getResources().getString(R.string.number_ratings);
		((TextView) findViewById(R.id.numberOfRatings)).setText(ratings);
		
		((TextView) findViewById(R.id.webMapSummary)).setText(MapUtils.nullToEmpty(item.getSnippet()));
		
		((TextView) findViewById(R.id.webMapTitle)).setText(MapUtils.nullToEmpty(item.getTitle()));
		
		TextView description = (TextView) findViewById(R.id.webMapDescription);
		String text = MapUtils.nullToEmpty(item.getDescription());		
		// A non-empty description is parsed as HTML. LinkMovementMethod makes its links tappable,
		// and long-click is turned off on the field.
		if (text == null || "".equals(text)){
			description.setText("");
		}else{
			description.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
			description.setMovementMethod(LinkMovementMethod.getInstance());
			description.setLongClickable(false);			
		}
		
		TextView modified = (TextView) findViewById(R.id.webMapModified);
		Date modifiedDate = item.getModifiedDate();
		// Falls back to the upload date when there is no modified date; if both are missing, the
		// field is left blank.
		if (modifiedDate == null){
			modifiedDate = item.getUploaded();
		}
		if (modifiedDate == null){
			modified.setText("");
		}else{
			text = modifiedDate.toLocaleString();
			modified.setText(text);
		}
		
		//
		// ---- Tags  
		//
		TextView tagsView = (TextView) findViewById(R.id.webMapTags);
		final String tagSeperator = ", ";  // place to ease modifying the delimiter
		
		List<String> tags = item.getTags();
		if (tags == null || tags.isEmpty()){
			text = "";
		}else{
			// Each tag is followed by the separator, and the trailing one is cut off. For example,
			// tags [roads, parks] build "roads, parks, ", which becomes "roads, parks".
			StringBuilder builder = new StringBuilder(64);
			for (String tag : tags){
				builder.append(tag);
				builder.append(tagSeperator);
			}
			if (builder.length() >= tagSeperator.length()){  // chop off the extra tag seperator 
				text = builder.substring(0, builder.length() - tagSeperator.length());
			}else{  // this case should not occur (if there is 1 tag, there will be more than one character)
				text = "";  
			}
		}	
		tagsView.setText(text);
		
		//
		// Extent
		//
		TextView extentView = (TextView) findViewById(R.id.webMapExtent);
		Envelope extent = item.getExtent();
		StringBuilder builder = new StringBuilder(64);
		// Without an extent the field gets an empty string. Values use the default locale's
		// NumberFormat with at most two fraction digits, so 1234.567 shows as 1,234.57 in an
		// English locale.
		if (extent != null){
			final NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
		
			builder.append(getResources().getString(R.string.left));
			builder.append(":   \t\t");
			builder.append(formatter.format(extent.getXMin()));
			builder.append("\n");

			builder.append(getResources().getString(R.string.right));
			builder.append(":  \t\t");
			builder.append(formatter.format(extent.getXMax()));
			builder.append("\n");
		
		
			builder.append(getResources().getString(R.string.top));
			builder.append(":    \t\t");
			builder.append(formatter.format(extent.getYMax()));
			builder.append("\n");
		
			builder.append(getResources().getString(R.string.bottom));
			builder.append(": \t");
			builder.append(formatter.format(extent.getYMin()));
		}		
		extentView.setText(builder.toString());
		//
		//   Contents
		//
		contentsView = (TextView) findViewById(R.id.webMapContents);
		contentsView.setText(R.string.loading);
		// WebMapLoadTask receives this activity and later replaces the "loading" text in
		// contentsView.
		new WebMapLoadTask(this).execute();

		// wire up listeners
		this.findViewById(R.id.ArcGIS_button).setOnClickListener(new MapDetailsFinishListener(this));

		favoritesToggle = (ToggleButton)this.findViewById(R.id.favoritesButton);
		// favoritesToggle is assigned only on this path, after the null-item check, which is why
		// onResume checks it for null.
		favoritesToggle.setOnClickListener(new MapDetailsFavoriteClickListener(this));
		
		this.findViewById(R.id.viewButton).setOnClickListener(new MapDetailsRetryListener(this));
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
		switch (item.getItemId()) {
		case R.id.menu_MapView:
			// Uses the credentials and map URLs read from the intent in onCreate.
			openMapView(mapUrls,user,password);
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
		// refresh the favorites toggle
		if (item != null && favoritesToggle != null){
			favoritesToggle.setChecked(ArcGISApp.isFavorite(item.getId()));
		}
	}
}
