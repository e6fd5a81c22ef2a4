/*
 * Forwards each click to the parent activity's onMeasureToggleClicked and passes the clicked view
 * along.
 */
package com.esri.android.client;

import android.view.View;

final class MeasureToggleClickListener implements View.OnClickListener {
	
	private MapViewActivity activity = null;
	
	MeasureToggleClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.onMeasureToggleClicked(view);
	}

}
