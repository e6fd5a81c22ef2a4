/*
 * Writes a layer checkbox's new state into MapLayersAdapter.enabledStates, at the row position
 * stored in that checkbox's tag.
 */
package com.esri.android.client;

import android.widget.CompoundButton;

final class MapLayerCheckListener implements CompoundButton.OnCheckedChangeListener {
        private MapLayersAdapter adapter;
        private MapLayerViewHolder holder;
        
        MapLayerCheckListener(final MapLayersAdapter theAdapter, final MapLayerViewHolder viewHolder)  {
            this.adapter = theAdapter;
            this.holder = viewHolder;
        }
        
        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The position is read from the tag rather than captured once, because recycled rows
            // keep this listener while the adapter retags the checkbox with each new position.
            final Integer getter = (Integer) this.holder.checkBox.getTag();
            final int pos = getter.intValue();
            this.adapter.enabledStates[pos] = isChecked;
            final String msg = 
                "onCheckedChanged() - position = "
                + pos + ", isChecked = " + isChecked;
        }       
}
