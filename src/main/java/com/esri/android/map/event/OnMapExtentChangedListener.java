package com.esri.android.map.event;

import com.esri.core.geometry.Envelope;

import java.io.Serializable;

/**
 * Listener which is called back each time the visible extent of the map
 * changes, by panning, zooming or any other change.
 * 
 */
public interface OnMapExtentChangedListener extends Serializable {
	/**
	 * Called when the extent of the map has changed.
	 * 
	 * @param extent
	 *            The new visible extent
	 * @param resolution
	 *            The map units per pixel
	 * @param width
	 *            The width of the map in pixels
	 * @param height
	 *            The height of the map in pixels
	 */
	public abstract void onExtentChanged(Envelope extent, double resolution,
			int width, int height);
}
