/*
 * Opens the found-location screen for a search result: the listener keeps the result's map point,
 * address, lat/long point and confidence, and on click packs them with a map thumbnail into an
 * explicit intent.
 */
package com.esri.android.client;

import android.content.Intent;
import android.view.View;

import com.esri.core.geometry.Point;

final class SearchResultCalloutClickListener implements View.OnClickListener {
	
	private MapViewActivity activity = null;
	private String confidence = null;
	private String location = null;
	private Point latLongPoint = null;
	private Point point = null;
	
	SearchResultCalloutClickListener(MapViewActivity parent, Point mapPoint, String address, Point pointLatLong, String locationConfidence) {
		activity = parent;
		point = mapPoint;
		location = address;
		latLongPoint = pointLatLong;
		confidence = locationConfidence;
	}
	
	@Override
	public final void onClick(View view) {
		// set up the intent
		Intent foundIntent = new Intent();
		foundIntent.setClassName(FoundLocationActivity.class.getPackage().getName(), FoundLocationActivity.class.getName());
		
		// convert the location to screen coordinates to capture the thumbnail
		Point screenPoint = activity.mapView.toScreenPoint(point);
		Float x = new Float(screenPoint.getX()), y = new Float(screenPoint.getY());
		foundIntent.putExtra("MAP_THUMBNAIL", MapUtils.captureMapThumbnail(activity.getResources(), activity.mapView, x, y));
		
		foundIntent.putExtra("LOCATION", location);
		// The lat/long point is turned into text by the activity; the map point serves only the
		// thumbnail.
		foundIntent.putExtra("LATLONG", activity.formatLatLon(latLongPoint).toString());
		foundIntent.putExtra("CONFIDENCE", confidence);
		activity.startActivity(foundIntent);
	}

}
