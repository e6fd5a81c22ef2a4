/*
 * Forwards each click on its view to the parent activity's requestSearch method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	SearchClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.requestSearch();
	}

}
