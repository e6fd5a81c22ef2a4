package com.esri.android.client.datacollection;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a list item for the ListView that shows attributes in the user interface.
 */
final class AttributeViewHolder {

  /**
   * Field icon
   */
  ImageView icon;

  /**
   * Field name
   */
  TextView label;

}
