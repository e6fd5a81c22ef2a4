package com.esri.android.map;

import android.view.View;

import java.util.Map;

/**
 * An {@link android.view.View.OnClickListener OnClickListener} used with the
 * pop up window for editing a feature's attribute.
 */
final class SaveClickListener implements View.OnClickListener {

	/**
	 * A reference to the {@link PopupContainer} that owns this listener.
	 */
	final PopupContainer popupContainer;

	/**
	 * Initializes a new instance of this {@link SaveClickListener}
	 * class.
	 * 
	 * @param container
	 *            The {@link PopupContainer} that owns this listener.
	 */
	SaveClickListener(PopupContainer container) {
		popupContainer = container;
	}

	/**
	 * Passes the attributes of the selected popup to the onSave callback of
	 * the editing listener, if one is set, and then calls
	 * setEditingMode(false).
	 * 
	 * @param view
	 *            The clicked view.
	 */
	public final void onClick(View view) {
		// Without an editing listener, the attributes are not read.
		if (popupContainer.editingListener != null) {
			Map<String, Object> attributeMap = popupContainer.getSelectedPopup()
					.collectAttributes();
			popupContainer.editingListener.onSave(attributeMap);
		}
		// Editing mode is turned off whether or not onSave was called.
		popupContainer.setEditingMode(false);
	}
}
