package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Listener which is called back before and after the map pans with one
 * finger. The coordinates are the screen positions the pointer moved from and
 * to.
 * 
 */
public interface OnPanListener extends Serializable {
	/**
	 * Called before the map pans for a pointer move.
	 */
	public abstract void prePointerMove(float fromx, float fromy, float tox,
			float toy);

	/**
	 * Called after the map has panned for a pointer move.
	 */
	public abstract void postPointerMove(float fromx, float fromy, float tox,
			float toy);

	/**
	 * Called when the pointer goes up, before the fling starts.
	 */
	public abstract void prePointerUp(float fromx, float fromy, float tox,
			float toy);

	/**
	 * Called once the pan that the pointer up started has ended.
	 */
	public abstract void postPointerUp(float fromx, float fromy, float tox,
			float toy);
}
