package com.esri.android.client.datacollection;

import android.graphics.Bitmap;

/**
 * Utility for holding Bitmap and name
 */
public final class BitmapHolder {

	/**
	 * Image
	 */
	private Bitmap bitmap;

	/**
	 * Name of image
	 */
	private String name;

	/**
	 * Constructor.
	 * 
	 * @param bitmap {@link #bitmap}
	 * @param name {@link #name}
	 */
	public BitmapHolder(final Bitmap bitmap, final String name) {
		this.bitmap = bitmap;
		this.name = name;
	}

	/**
	 * Gets {@link #bitmap}
	 * 
	 * @return {@link #bitmap}
	 */
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Gets {@link #name}
	 * 
	 * @return {@link #name}
	 */
	public final String getName() {
		return name;
	}
}
