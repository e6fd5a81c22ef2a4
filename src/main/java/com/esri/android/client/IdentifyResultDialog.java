/*
 * A full-screen, untitled dialog that shows a location thumbnail, an address and coordinates above
 * a list of identify results. Each setter stores its value and updates the view only if onCreate
 * has already built it; onCreate applies the stored values, so setters may run before or after
 * showing. Callers fill results and then call onResultsLoaded or clearResults to refresh the list.
 */
package com.esri.android.client;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class IdentifyResultDialog extends Dialog {
	
	private String address;
	private Bitmap thumbnail;
	private String latLong;
	private boolean loading;

	private ImageView locationImage;
	private TextView addressView;
	private TextView latLongView;
	private ListView resultList;
	/**
	 * Read directly by IdentifyResultAdapter and IdentifyItemClickListener, and indexed by list
	 * row position.
	 */
	ArrayList<IdentifyResult> results = new ArrayList<IdentifyResult>();

	/**
	 * Requires onCreate to have run, because resultList is assigned there; onResultsLoaded has the
	 * same requirement.
	 */
	public final void clearResults() {
		results.clear();
		((BaseAdapter) resultList.getAdapter()).notifyDataSetChanged();
	}

	public IdentifyResultDialog(Context context) {
		super(context, android.R.style.Theme);
	}

	public final void setThumbnail(Bitmap image) {
		thumbnail = image;
		if (locationImage != null) {
			locationImage.setImageBitmap(image);
		}
	}

	// Opens the attribute screen for a single identify result
	public final void openAttributes(IdentifyResult result) {
		Intent i = new Intent();
		i.setClassName(FeatureAttributeActivity.class.getPackage().getName(),
				FeatureAttributeActivity.class.getName());
		
		Map<String, Object> attributeMap = result.getAttributes();
		Set<String> keys = attributeMap.keySet();
		// Only a result with more than one attribute opens the screen; with one attribute or none,
		// the call does nothing.
		if (keys.size() > 1) {
			ArrayList<String> resultNames = new ArrayList<String>();
			ArrayList<String> resultValues = new ArrayList<String>();
			for (String key : keys) {
				// Identifier fields are skipped: any key containing objectid or globalid in any
				// letter case. The English locale keeps the default locale's case rules from
				// changing the match.
				if (key.toLowerCase(Locale.ENGLISH).contains("objectid") || key.toLowerCase(Locale.ENGLISH).contains("globalid"))
					continue;
				resultNames.add(key);
				Object value = attributeMap.get(key);
				// Null values become the text "null", so the names and values arrays stay the same
				// length and stay aligned by index.
				resultValues.add(value == null ? "null" : value.toString());
			}

			i.putExtra("LAYERNAME", result.getLayerName());
			i.putExtra("NAME", (String[]) resultNames
					.toArray(new String[resultNames.size()]));
			i.putExtra("VALUE", (String[]) resultValues
					.toArray(new String[resultValues.size()]));
			getContext().startActivity(i);
		}
	}

	public final void setAddress(String address) {
		this.address = address;
		if (addressView != null) {
			addressView.setText(address);
		}
	}

	public final void onResultsLoaded() {
		String str = "done " + results.size();
		loading = false;
		((BaseAdapter) resultList.getAdapter()).notifyDataSetChanged();
	}

	public final void setLatLong(String latLong) {
		this.latLong = latLong;
		if (latLongView != null) {
			latLongView.setText(latLong);
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.foundfeatures);
		TextView identifyBack = (TextView) findViewById(R.id.ArcGIS_button);
		identifyBack.setText(R.string.identify_result);
		identifyBack.setOnClickListener(new IdentifyDismissClickListener(this));

		locationImage = (ImageView) findViewById(R.id.locationImageView);
		// Values set before the dialog was created are applied here.
		locationImage.setImageBitmap(thumbnail);

		addressView = (TextView) findViewById(R.id.addressText);
		addressView.setText(address);

		latLongView = (TextView) findViewById(R.id.latLongText);
		latLongView.setText(latLong);

		resultList = (ListView) findViewById(R.id.foundFeatures_ListView);
		resultList.setOnItemClickListener(new IdentifyItemClickListener(this));
		resultList.setAdapter(new IdentifyResultAdapter(this));
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
	    // onMenuItemSelected matches item ids 0 and 1.
	    menu.add(0, 0, 0, R.string.map_view).setIcon(R.drawable.mapview_menu_dark);
	    menu.add(0, 1, 1, R.string.settings).setIcon(R.drawable.settings);
	    return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
	    case 0:
			// The map view item only dismisses the dialog.
			this.dismiss();
	    	break;
	    case 1:
			Intent intent = new Intent(getContext(), SettingsActivity.class);
			getContext().startActivity(intent);
	    	break;
	    default:
	        // Other items go to the default handling, and its result is returned.
	        result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}
}
