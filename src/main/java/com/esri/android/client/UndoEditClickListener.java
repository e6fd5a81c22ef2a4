/*
 * Forwards each click on its view to the parent activity's undoEdit method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class UndoEditClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	UndoEditClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.undoEdit();
	}

}
