package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Listener which is called back with the coordinates where a single tap
 * happens.
 * 
 */
public interface OnSingleTapListener extends Serializable {
	/**
	 * Called when a single tap occurs.
	 * 
	 * @param x
	 *            The x coordinate where the tap happens
	 * @param y
	 *            The y coordinate where the tap happens
	 */
	public abstract void onSingleTap(float x, float y);
}
