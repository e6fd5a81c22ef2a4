package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Listener which is called back before and after the map handles a two
 * finger gesture. The coordinates are the screen positions of the two
 * pointers.
 * 
 */
public interface OnPinchListener extends Serializable {
	/**
	 * Called when the second pointer goes down, before the map handles it.
	 */
	public abstract void prePointersDown(float x1, float y1, float x2,
			float y2, double factor);

	/**
	 * Called when the second pointer goes down, after the map handled it.
	 */
	public abstract void postPointersDown(float x1, float y1, float x2,
			float y2, double factor);

	/**
	 * Called before the map zooms for a move of the pointers.
	 */
	public abstract void prePointersMove(float x1, float y1, float x2,
			float y2, float factor);

	/**
	 * Called after the map zoomed for a move of the pointers.
	 */
	public abstract void postPointersMove(float x1, float y1, float x2,
			float y2, float factor);

	/**
	 * Called when the pointers go up, before the map refreshes.
	 */
	public abstract void prePointersUp(float x1, float y1, float x2,
			float y2, float factor);

	/**
	 * Called when the pointers go up, after the map refreshed.
	 */
	public abstract void postPointersUp(float x1, float y1, float x2,
			float y2, float factor);
}
