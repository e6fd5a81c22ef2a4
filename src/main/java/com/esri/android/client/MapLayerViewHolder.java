package com.esri.android.client;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
* View holder that stores the views of the widgets that appear in a
* layer row in MapLayersActivity.
*/
final class MapLayerViewHolder {
    public ImageView icon;
    public TextView nameView;
    /**
     * The checkbox's tag holds the row position as an Integer.
     */
    public CheckBox checkBox;
}
