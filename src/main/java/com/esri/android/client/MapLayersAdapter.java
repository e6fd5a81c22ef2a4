/*
 * Draws layer rows for MapLayersActivity: either base map rows with a hidden checkbox, or
 * operational layer rows whose checkboxes are bound to enabledStates. Rows are recycled through a
 * MapLayerViewHolder, and each checkbox is tagged with its current position so that
 * MapLayerCheckListener writes user changes to the right slot. CompositeListAdapter reads
 * isBaseMap to give base map rows a fixed view type.
 */
package com.esri.android.client;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class MapLayersAdapter extends BaseAdapter {
    private MapLayersActivity activity;
    private final Activity context;
    private final String[] layerNames;
    /**
     * Written by MapLayerCheckListener. For operational layers this is the caller's own array, so
     * the caller sees the changes.
     */
    final boolean[] enabledStates;
    final boolean isBaseMap;
   
    /**
     * Constructor that takes in the Activity context
     * this adapter will be used with
     */
    public MapLayersAdapter(final MapLayersActivity theActivity, final Activity context, final String[] names, final boolean[] states, final boolean isBase) {
        super();
        this.activity = theActivity;
        this.context = context;
        this.layerNames = names;
        this.isBaseMap = isBase;
        
        // the base map is always enabled
        if (this.isBaseMap) {
            // A base map ignores the states passed in and gets a one-element array holding true.
            this.enabledStates = new boolean[1];
            this.enabledStates[0] = true; // set the basemap to enabled
        } else {
            this.enabledStates = states;
        }
    }

    @Override
    // refer to android.widget.Adapter interface doc
    public final int getCount() {
        // getView reads enabledStates[position] for every row, so that array must be at least as
        // long as layerNames, which limits a base map to one name.
        return this.layerNames.length;
    }

    @Override
    // refer to android.widget.Adapter interface doc
    public final Object getItem(final int position) {
        return this.layerNames[position];
    }

    @Override
    // refer to android.widget.Adapter interface doc
    public final long getItemId(final int position) {
        return position;
    }
    
    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View rowView = convertView;
        // Only new rows get a holder and a check listener; recycled rows keep both and only have
        // their position tag updated.
        if (rowView == null) {
            final LayoutInflater inflater = this.context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.maplayers_item, null);
            // configure view holder
            final MapLayerViewHolder viewHolder = new MapLayerViewHolder();
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.layer_icon);
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.layer_name);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.layer_enabled);
            viewHolder.checkBox.setOnCheckedChangeListener(
                new MapLayerCheckListener(this, viewHolder));
            rowView.setTag(viewHolder);
            // The tag is set before setChecked below because setChecked fires the listener when
            // the state changes, and the listener reads this tag to choose the slot.
            viewHolder.checkBox.setTag(Integer.valueOf(position));
        } else {
            final MapLayerViewHolder holder = (MapLayerViewHolder) rowView.getTag();
            holder.checkBox.setTag(Integer.valueOf(position));
        }
        final String debug = "position = " + position + ", layerName = "
            + this.layerNames[position] + ", layerEnabled = " + this.enabledStates[position];
        final MapLayerViewHolder rowHolder = (MapLayerViewHolder) rowView.getTag();
        if (this.isBaseMap) {
            rowHolder.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.layer_basemap));                
            rowHolder.nameView.setText(this.layerNames[position]);
            // INVISIBLE hides the checkbox but still reserves its space in the row.
            rowHolder.checkBox.setVisibility(View.INVISIBLE);
            // the enabledStates array is not used here,
            // as the basemap is always enabled
        } else {
            rowHolder.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.layer_default));
            rowHolder.nameView.setText(this.layerNames[position]);
            rowHolder.checkBox.setVisibility(View.VISIBLE);
            rowHolder.checkBox.setChecked(this.enabledStates[position]);
        }
        // Re-enabled on every pass because a recycled row may still carry the disabled state set
        // below.
        rowHolder.checkBox.setEnabled(true);
        // While the activity is editing, the row whose shown name equals editLayerName gets a
        // disabled checkbox, so the layer being edited cannot be switched off.
        if (!this.isBaseMap && this.activity.isEditing) {
            final boolean isTarget = ((String) rowHolder.nameView.getText()).equals(
                    this.activity.editLayerName);
            if (isTarget) {
                final String message = "This layer is currently being edited, cannot turn it off: "
                    + this.activity.editLayerName;
                rowHolder.checkBox.setEnabled(false);
            }
        }        
        return rowView;
    }
}
