package com.esri.android.client.datacollection;

/**
 * Holds a feature attribute value for display in the attribute list.
 * 
 */
final class AttributeItem {

  /**
   * Whether the value has been changed.
   */
  boolean changed = false;

  /**
   * Field value.
   */
  Object value;
}
