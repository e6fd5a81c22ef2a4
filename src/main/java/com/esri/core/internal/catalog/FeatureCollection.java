package com.esri.core.internal.catalog;

import java.net.URL;

/**
 * <p>
 * Represents an instance of the {@link Item.ItemType#FEATURE_COLLECTION item type}.
 */
public class FeatureCollection implements ItemData {

	public FeatureCollection() {
	}


	public FeatureCollection(URL url) {
	}

	/**
	 * Always returns null.
	 */
	@Override
	public Item getInfo() {

		return null;
	}
	
}
