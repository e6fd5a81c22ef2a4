package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Listener which is called back before and after the map zooms in or out
 * around a pivot point.
 * 
 */
public interface OnZoomListener extends Serializable {
	/**
	 * Called before the zoom starts.
	 * 
	 * @param pivotX
	 *            The x coordinate of the zoom pivot
	 * @param pivotY
	 *            The y coordinate of the zoom pivot
	 * @param factor
	 *            The zoom factor, 2 to zoom in and 0.5 to zoom out
	 */
	public abstract void preAction(float pivotX, float pivotY, double factor);

	/**
	 * Called once the zoom has ended.
	 */
	public abstract void postAction(float pivotX, float pivotY, double factor);
}
