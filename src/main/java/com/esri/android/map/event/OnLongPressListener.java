package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Listener which is called back with the coordinates where a long press
 * happens.
 * 
 */
public interface OnLongPressListener extends Serializable {
	/**
	 * Called when a long press occurs.
	 * 
	 * @param x
	 *            The x coordinate where the long press happens
	 * @param y
	 *            The y coordinate where the long press happens
	 */
	public abstract void onLongPress(float x, float y);
}
