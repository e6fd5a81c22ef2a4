package com.esri.core.internal.catalog;

/**
 * The data of a portal item, such as a web map.
 */
public interface ItemData {

	public Item getInfo();

}
