/*
 * Turns the popup's editing callbacks into the listener's own hooks. Only the save and geometry
 * hooks get data from the popup's graphic: its attributes and its geometry.
 */
package com.esri.android.client.datacollection;

import com.esri.android.map.PopupView;
import com.esri.android.map.event.PopupEditingListener;

/**
 * Passes the popup container's toolbar events on to the listener's own editing methods.
 */
abstract class FeaturePopupListener implements PopupEditingListener {

	@Override
	public final void onEditingStarted(PopupView popup) {
		onStartEditing();
	}

	@Override
	public final void onEditingFinished(PopupView popup, boolean success) {
		// Attributes are read from the popup's graphic when the edit finishes, so they include the
		// user's changes.
		onSave(popup.getGraphic().getAttributes());
	}

	@Override
	public final void onDeleteFeature(PopupView popup) {
		onDelete();
	}

	@Override
	public final void onEditGeometry(PopupView popup) {
		onGeometryEditing(popup.getGraphic().getGeometry());
	}

	@Override
	public final void onEditingCancelled(PopupView popup) {
		onCancel();
	}
}
