/*
 * Forwards each click on its view to the parent activity's exitMapView method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class ExitMapClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	ExitMapClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.exitMapView();
	}

}
