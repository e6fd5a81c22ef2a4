package com.esri.android.client.datacollection;

import android.app.Activity;
import android.view.View;

/**
 * Listener that presents a dialog for a field when clicked outside review mode
 */
final class ShowDialogClickListener implements View.OnClickListener {

	/**
	 * Attribute adapter
	 */
	private FeatureAttributeAdapter adapter;

	/**
	 * Position in {@link FeatureAttributeAdapter#getView(int, View, android.view.ViewGroup)} 
	 */
	private int position;

	/**
	 * Attribute item whose value holds an object id
	 */
	private AttributeItem value;

	/**
	 * Constructor.  
	 * 
	 * @param adapter {@link #adapter}
	 * @param position {@link #position}
	 * @param value {@link #value}
	 */
	ShowDialogClickListener(
			final FeatureAttributeAdapter adapter, final int position, final AttributeItem value) {
		this.adapter = adapter;
		this.position = position;
		this.value = value;
	}

	@Override
	public final void onClick(final View v) {
		if (adapter.mode != EditMode.REVIEW) {
			// set selected index to selected list index prior to presenting dialog
			adapter.selectionIndex = this.position - 2;

			// remember the object id held by the attribute item
			adapter.objectId = (Long) value.value;
			((Activity) adapter.context).showDialog(4);
		}
	}

}
