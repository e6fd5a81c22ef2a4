package com.esri.android.client.datacollection;

import android.app.Activity;
import android.view.View;

/**
 * Listener that presents a selection dialog when a field gains focus
 */
final class ShowDialogFocusListener implements
		View.OnFocusChangeListener {

	/**
	 * Attribute adapter
	 */
	private FeatureAttributeAdapter adapter;

	/**
	 * Position in {@link FeatureAttributeAdapter#getView(int, View, android.view.ViewGroup)} 
	 */
	private int position;
	
	/**
	 * Constructor.  
	 * 
	 * @param adapter {@link #adapter}
	 * @param position {@link #position}
	 */
	ShowDialogFocusListener(
			final FeatureAttributeAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			// set selected index to selected list index prior to presenting dialog
			adapter.selectionIndex = this.position - 2;
			((Activity) adapter.context).showDialog(5);
		}
	}

}
