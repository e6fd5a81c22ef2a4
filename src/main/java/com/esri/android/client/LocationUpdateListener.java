/*
 * Passes each location change to the map activity, which gets the location service instead of the
 * reported Location; provider enable, disable and status events do nothing.
 */
package com.esri.android.client;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.esri.android.map.LocationService;

// forwards location updates to the map activity
final class LocationUpdateListener implements LocationListener {
	
	// the parent activity
	private MapViewActivity activity = null;
	
	private LocationService locationService = null;
	
	LocationUpdateListener(MapViewActivity parent, LocationService service) {
		activity = parent;
		locationService = service;
	}
	
	@Override
	public final void onLocationChanged(Location loc) {
		// The Location argument is dropped, so the activity has to read the position from the
		// stored service.
		activity.handleLocationUpdate(locationService);
	}

	@Override
	public final void onProviderDisabled(String provider) {
		// ignore
	}

	@Override
	public final void onProviderEnabled(String provider) {
		// ignore
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// ignore
	}
}
