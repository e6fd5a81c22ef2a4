package com.esri.android.client;

import android.widget.TabHost;

// refreshes the tabs when the tab changes
final class MapTabChangeListener implements TabHost.OnTabChangeListener {

	// parent activity containing the tab content
	private MyMapTabActivity activity = null;
	
	MapTabChangeListener(MyMapTabActivity parent) {
		activity = parent;
	}

	@Override
	public final void onTabChanged(String tabId) {
		// Every tab switch refreshes the tab now shown, whatever tab id is passed.
		activity.refreshActiveTab(false);
	}
}
