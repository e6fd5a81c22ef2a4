package com.esri.android.client;

import android.widget.TabHost;

/**
 * Listens for the user clicking a tab; does nothing.
 * 
 */
final class SearchMapTabListener implements TabHost.OnTabChangeListener {
	/**
	 * Tab changes trigger nothing here; the TabHost switches the content itself.
	 */
	public void onTabChanged(String tagName) {
	}
}
