/*
 * Handles popup editing events for features that already exist: identifyAt installs it on the
 * popup container built from the tap's query results. Each handler reads the selected popup from
 * the owner's popupContainer, and its tag holds the feature layer that FeatureQueryTask set.
 * Actions are routed through the owner's editCallback. onStartEditing records that layer and
 * switches to EDIT_EXISTING mode. onSave builds a replacement graphic, hands pending attachment
 * changes to the controller and submits the graphic as an update. The owner's popupContainer,
 * popupDialog and editCallback must be set before any event arrives, because no handler checks
 * them for null.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.MapViewActivity;
import com.esri.android.map.PopupContainer;
import com.esri.android.map.PopupView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

import java.util.Map;

final class ExistingFeaturePopupListener extends FeaturePopupListener {
	private DataCollectionTouchListener owner;

	ExistingFeaturePopupListener(DataCollectionTouchListener listener) {
		owner = listener;
	}

	@Override
	public final void onAddAttachment() {
		System.gc();
		((MapViewActivity)owner.context).showDialog(11);
	}

	@Override
	public final void onCancel() {
		owner.editCallback.activity.showDialog(10);
	}

	@Override
	public final boolean onDelete() {
		owner.editCallback.confirmDelete(owner.popupContainer.getSelectedPopup().getGraphic());
		// Returns true only when the dialog is absent or no longer showing once confirmDelete
		// returns.
		return (owner.popupDialog == null || !owner.popupDialog.isShowing());
	}

	@Override
	public final void onGeometryEditing(Geometry geometry) {
		owner.popupDialog.hide();
		owner.editCallback.showGeometryForEdit(geometry);
	}

	@Override
	public final void onSave(Map<String,Object> attributes){
		// Show progress dialog
		owner.editCallback.showProgress(true);

		Graphic oldGraphic = owner.popupContainer.getSelectedPopup().getGraphic();

		// the corresponding layer is stored as a tag
		Object layer = owner.popupContainer.getSelectedPopup().getTag();
		// A popup without a tag leaves mfl null, and onSave then calls applyEdits on it.
		ArcGISFeatureLayer mfl = layer == null ? null : (ArcGISFeatureLayer) layer;

		// if current geometry is null use original
		Geometry geometry = owner.getGeometry() == null ? oldGraphic.getGeometry() : owner.getGeometry();
		// owner.getGeometry() gives the current sketch, simplified for polygons, so a reshaped
		// feature replaces the stored shape; with no sketch the original geometry is kept.
		Graphic newGraphic = new  Graphic(geometry, null, attributes, null );

		// get selected popup
		PopupView popupView = (PopupView) owner.popupContainer.getSelectedPopup();

		// retrieve added/deleted attachments
		if (popupView != null) {

			// removed attachments
			owner.editCallback.setSelectedIndices( popupView.getDeletedAttachmentIDs() );

			// get added photos
			owner.editCallback.setPhotoUris( popupView.getAddedAttachments() );

			// clear the pending attachment changes
			popupView.clearDeletedAttachmentIDs();
			// The pending lists are cleared only after the controller has received them.
			popupView.clearAddedAttachments();
		}

		// apply edits
		mfl.applyEdits(
				null,
				null,
				new Graphic[]{newGraphic},
				new FeatureEditCallback(
						owner.editCallback, EditMode.EDIT_EXISTING ));
		// reset the edit UI
		owner.editCallback.resetEditUi();

		// Called on the dialog directly, so a save arriving before the owner sets popupDialog
		// would fail here.
		owner.popupDialog.dismiss();
	}

	@Override
	public final void onStartEditing() {
		// the corresponding layer is stored as a tag
		Object layer = owner.popupContainer.getSelectedPopup().getTag();
		ArcGISFeatureLayer mfl = layer == null ? null : (ArcGISFeatureLayer) layer;
		owner.editCallback.setFeatureLayer(mfl);
		owner.editCallback.clearSelections();
		owner.editCallback.setEditMode(EditMode.EDIT_EXISTING);
		// Cancel stays hidden in edit mode, matching how identifyAt configured the container.
		owner.popupContainer.setPopupEditButtonVisibility(
				PopupContainer.PopupEditButton.CANCEL, View.INVISIBLE );
	}
}
