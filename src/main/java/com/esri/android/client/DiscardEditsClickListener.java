/*
 * Forwards each click on its view to the parent activity's discardEdits method and keeps no other
 * state.
 */
package com.esri.android.client;

import android.view.View;

final class DiscardEditsClickListener implements View.OnClickListener {

	private MapViewActivity activity = null;
	
	DiscardEditsClickListener(MapViewActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(View view) {
		activity.discardEdits();
	}

}
