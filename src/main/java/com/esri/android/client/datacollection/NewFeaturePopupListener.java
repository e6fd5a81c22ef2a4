package com.esri.android.client.datacollection;

import com.esri.android.client.MapViewActivity;
import com.esri.android.map.PopupView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

import java.util.Map;

/**
 * Handles the popup for a newly sketched feature. Saving adds it to layer as a new feature.
 */
final class NewFeaturePopupListener extends FeaturePopupListener {
	private DataCollectionTouchListener owner;

	private ArcGISFeatureLayer layer;

	NewFeaturePopupListener(
			DataCollectionTouchListener listener, ArcGISFeatureLayer layer) {
		owner = listener;
		this.layer = layer;
	}

	@Override
	public final void onAddAttachment() {
		System.gc(); // get all camera memory
		((MapViewActivity)owner.context).showDialog(11);
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final boolean onDelete() {
		// There is nothing stored to delete yet, so this just returns true.
		return true;
	}

	@Override
	public final void onGeometryEditing(Geometry geometry) {
		// The dialog is hidden, not dismissed, so reshowPopup can show the same one after the
		// geometry edit.
		owner.popupDialog.hide();
		owner.editCallback.showGeometryForEdit(geometry);
	}

	@Override
	public final void onSave(Map<String,Object> attributes) {
		// Show progress dialog
		owner.editCallback.showProgress(true);

		// Get the graphic for the feature being displayed
		Graphic graphic = new  Graphic((Geometry) owner.getGeometry(), null, attributes, null);

		// get the selected popup
		PopupView popupView = (PopupView) owner.popupContainer.getSelectedPopup();

		// retrieve added/deleted attachments
		if (popupView != null) {

			// removed attachments
			owner.editCallback.setSelectedIndices( popupView.getDeletedAttachmentIDs() );

			// get added photos
			owner.editCallback.setPhotoUris( popupView.getAddedAttachments() );

			// clear the pending attachment changes
			popupView.clearDeletedAttachmentIDs();
			// Pending attachment changes are handed to editCallback, then cleared, so they aren't
			// handed over again.
			popupView.clearAddedAttachments();
		}

		// the callback for the layer's applyEdits feature
		layer.applyEdits(
				new Graphic[]{graphic},
				null,
				null,
				new FeatureEditCallback(
						owner.editCallback, EditMode.NEW ) );
		// reset the edit UI
		owner.editCallback.resetEditUi();
		// The save result arrives later through FeatureEditCallback, after the dialog is gone.
		owner.popupDialog.dismiss();
	}

	@Override
	public final void onStartEditing() {
	}
}
