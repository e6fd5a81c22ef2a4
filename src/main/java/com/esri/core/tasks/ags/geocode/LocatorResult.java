package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * A location found by the locator, with the spatial reference of the response.
 */
public class LocatorResult {

	Point location;

	SpatialReference spatialReference;

	public Point getLocation() {
		return location;
	}

	public SpatialReference getSpatialreference() {
		return spatialReference;
	}

}
