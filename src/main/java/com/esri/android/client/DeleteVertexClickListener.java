/*
 * Forwards each click on its view to the parent activity's deleteVertex method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class DeleteVertexClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	DeleteVertexClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.deleteVertex();
	}

}
