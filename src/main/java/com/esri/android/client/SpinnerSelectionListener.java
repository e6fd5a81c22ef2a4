/*
 * Stores a spinner choice on a DeviceInfo. appName gets the one-based row number as text, and
 * packageName gets the matching entry of items.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener  implements AdapterView.OnItemSelectedListener {
    private DeviceInfo owner;
    private String[] items;
    
    SpinnerSelectionListener(final DeviceInfo theOwner, final String[] theItems)  {
        this.owner = theOwner;
        this.items = theItems;
    }

    @Override
    public final void onItemSelected(final AdapterView parent, final View view, final int position, final long rowId) {
    	// Example: row id 2 gives appName "3" and packageName items[2]; this relies on row ids
    	// matching indexes into items.
    	this.owner.appName = String.valueOf(rowId + 1);
    	this.owner.packageName = this.items[(int) rowId];
    }

    @Override
    public final void onNothingSelected(final AdapterView arg0) {
        return;
    }
}
