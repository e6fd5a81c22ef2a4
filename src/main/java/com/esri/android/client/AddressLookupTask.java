package com.esri.android.client;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;

import java.util.Map;

// uses the address locator to look up the address of each passed-in point
// for display in the title bar of the map
final class AddressLookupTask extends AsyncTask<Point, Void, String> {
		
		// the parent activity
		final MapViewActivity activity;
		
		// the text view to be updated with the address
		TextView addressView = null;
		
		// constructor
		public AddressLookupTask(MapViewActivity parent, TextView addrView) {
			activity = parent;
			addressView = addrView;
		}
		
		@Override
		protected String doInBackground(Point... locations) {
			// Each point overwrites dialogSource, so only the last point's result is returned;
			// with no points the previous dialogSource comes back unchanged.
			int numberToCheck = locations.length;
			// iterate over the passed-in locations
			for(int testPoint = 0; testPoint < numberToCheck; testPoint++) {
				Point checkPoint = locations[testPoint];
				// set default text
				activity.dialogSource = activity.getResources().getString(R.string.location);
				// dialogSource was just reset to the location label, so a failed or empty lookup
				// leaves that label in place.
				try {				
					int inWKID = activity.mapView.getSpatialReference().getID();
					// Output uses the map's own spatial reference, so no reprojection is asked
					// for.
					int outWKID = inWKID; 
					// initialize the locator if necessary - use default ArcGIS Online address locator for worldwide geocoding
					if(activity.locator == null) {
						// Created once and kept on the activity, so later tasks reuse the same
						// locator.
						activity.locator = new Locator("http://tasks.arcgis.com/ArcGIS/rest/services/WorldLocator/GeocodeServer");
					}
					LocatorReverseGeocodeResult result = activity.locator.reverseGeocode(checkPoint, activity.tolerance, inWKID, outWKID);
					// get the fields containing information about the geocoded location
					Map<String, String> addressFields = result.getAddressFields();
					if(addressFields != null) {
						// Preference is house number plus street, else city, else county; empty
						// strings count as missing.
						String currentString = "";
						// add the house number, if available
						String houseNumber = addressFields.get("HouseNumber");
						if(houseNumber != null && !"".equals(houseNumber)) {
							// Example: "12" and "Main St" give "12 Main St"; a house number alone
							// leaves a trailing space.
							currentString += houseNumber + " "; 
						}
						// add the street name, if available
						String street = addressFields.get("Street");
						if(street != null && !"".equals(street)) {
							currentString += street; 
						}
						// check to see if the string needs to be filled in
						if(currentString.length() == 0) {
							// use the city if available
							String city = addressFields.get("City");
							if(city != null && !"".equals(city)) {
								currentString = city;
							}
							// otherwise use the county field, if available
							if(currentString.length() == 0) {
								String county = addressFields.get("County");
								if(county != null && !"".equals(county)) {
									currentString = county;
								}
							}
						}
						// if an address was found, use it to show the current location
						if(currentString.length() > 0) {
							activity.dialogSource = currentString;
						}	
					}
				} catch (Exception e) {
					// Exceptions are only logged, so the loop moves on to the next point.
					Log.e("ArcGISApp.MapViewActivity", String.valueOf(e.getLocalizedMessage()), e);
				}
			}
			return activity.dialogSource;
		}
		
		@Override
		protected void onPostExecute(String address) {
			// check to see if a text view was sent in
			if(addressView != null) {
				// use the Activity's thread to update the text view
				activity.runOnUiThread(new SetTextRunnable(this, address));	
			} else {
				// no text view to update -- reset status
				activity.clearPendingLookup();
			}
		}
	}
