/*
 * Forwards each click on its view to the parent activity's redoEdit method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class RedoEditClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	RedoEditClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.redoEdit();
	}

}
