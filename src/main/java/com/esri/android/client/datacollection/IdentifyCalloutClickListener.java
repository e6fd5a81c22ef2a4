/*
 * Opens the identify results when the callout is tapped. If the owner's popupContainer already
 * holds popups from the queries, it wraps them in a new PopupDialog and hides the callout;
 * otherwise it only hides the callout.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class IdentifyCalloutClickListener implements View.OnClickListener {
	private DataCollectionTouchListener owner;
	IdentifyCalloutClickListener( DataCollectionTouchListener listener ) {
		owner = listener;
	}
	
	@Override
	public final void onClick(View v) {
		if ( owner.popupContainer != null && 
				owner.popupContainer.getPopupCount() > 0 ) {
			owner.popupDialog = new PopupDialog( owner,
					owner.mapView2.getContext(), 
					owner.popupContainer );
			owner.mapView2.getCallout().hide();
			owner.popupDialog.show();
		} else {
			// If the callout is already showing and there are no
			// pop-ups, hide the callout
			if ( owner.mapView2.getCallout().isShowing() ) {
				owner.mapView2.getCallout().hide();
			}
		}
	}
}
