/*
 * An item click listener that ignores every click on the list it is attached to.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

final class NoOpItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// Do nothing
	}

}
