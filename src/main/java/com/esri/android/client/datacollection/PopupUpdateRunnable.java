/*
 * Runs on the UI thread to add the PopupViews that a FeatureQueryTask built to the owner's
 * popupContainer and reveal the callout chevron. identifyAt replaces popupContainer on every
 * identify, so a hash mismatch means these views belong to an earlier tap and are dropped.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.R;
import com.esri.android.map.PopupView;

import java.util.ArrayList;

/**
 * Add popupview objects to transient map
 * view data during background threads.
 */
final class PopupUpdateRunnable implements Runnable {

	private ArrayList views;
	private FeatureQueryTask task;
	
	PopupUpdateRunnable(FeatureQueryTask task, ArrayList views) {
		this.task = task;
		this.views = views;
	}

	@Override
	public final void run() {
		// abandon if this is stale
		if ( task.popupHash != task.owner.popupContainer.hashCode()) {
			String msg = "abandon query for: " + task.layer.getName() ;
			return;
		}
		
		task.owner.popupContainer.addPopUpViews(
				(PopupView[]) views.toArray(new PopupView[0]) );

		// put chevron on screen
		if (task.owner.calloutContent != null) {
			View chevron = task.owner.calloutContent.findViewById(R.id.chevron);
			if (chevron != null) {
				int chevronState = chevron.getVisibility();
				if (chevronState != View.VISIBLE) {
					// A visible chevron shows that the callout can open popups;
					// IdentifyCalloutClickListener opens them only when the container has some.
					chevron.setVisibility((View.VISIBLE));
				}
			}
		}
	}
}
