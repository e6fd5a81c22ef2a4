/*
 * Keeps a reference to the GalleryActivity it was built for.
 */
package com.esri.android.client;

public final class GalleryHolder {
	final GalleryActivity activity;

	GalleryHolder(GalleryActivity activity) {
		this.activity = activity;
	}
}
