package com.esri.android.client.datacollection;

import android.view.View;

/**
 * Listener to track {@link #position} in layout of fields.
 */
final class FocusPositionListener implements View.OnFocusChangeListener {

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
	FocusPositionListener(final FeatureAttributeAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			// cursor is being set to this view, so update focus position
			adapter.focusPosition = this.position;
		}
	}

}
