package com.esri.android.client.datacollection;

/**
 * Modes for data collection activity (mapviewactivity).
 * mostly used when handling user input but can
 * be applied to other decisions (ex, showing image picker)
 *
 */
public enum EditMode {
	/**
	 * NEW is used when saving sketched features, EDIT_EXISTING when updating identified ones.
	 */
	NEW, 
	EDIT_NEW,
	EDIT_EXISTING,
	DELETE,
	REVIEW;
}
