package com.esri.core.internal.catalog;

/**
 * Narrows the results of a portal search to one item type.
 */
public class Filter {

	Item.ItemType type;

	public Filter(Item.ItemType type) {
		this.type = type;
	}

}
