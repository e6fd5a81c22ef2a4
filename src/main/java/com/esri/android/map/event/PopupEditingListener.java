package com.esri.android.map.event;

import com.esri.android.map.PopupView;
import com.esri.core.geometry.Geometry;

import java.util.Map;

/**
 * Listener which is called back on the editing events of the popups in a
 * popup container: the buttons of its toolbar and adding an attachment.
 * 
 */
public interface PopupEditingListener {
	/**
	 * Called when the edit button puts the selected popup into editing mode.
	 */
	public abstract void onEditingStarted(PopupView popupView);

	/**
	 * Called when the save button has committed the edits of the popup.
	 * 
	 * @param success
	 *            whether the edits were committed
	 */
	public abstract void onEditingFinished(PopupView popupView, boolean success);

	/**
	 * Called when the delete button is clicked.
	 */
	public abstract void onDeleteFeature(PopupView popupView);

	/**
	 * Called when the geometry button is clicked.
	 */
	public abstract void onEditGeometry(PopupView popupView);

	/**
	 * Called when the cancel button is clicked.
	 */
	public abstract void onEditingCancelled(PopupView popupView);

	/**
	 * Called when the user asks to add an attachment to the popup.
	 */
	public abstract void onAddAttachment();

	/**
	 * Called when editing starts.
	 */
	public abstract void onStartEditing();

	/**
	 * Called when editing is cancelled.
	 */
	public abstract void onCancel();

	/**
	 * Called when the feature is to be deleted.
	 * 
	 * @return true if the popup may close
	 */
	public abstract boolean onDelete();

	/**
	 * Called when the geometry of the feature is to be edited.
	 */
	public abstract void onGeometryEditing(Geometry geometry);

	/**
	 * Called with the attribute values when the edits are saved.
	 */
	public abstract void onSave(Map<String, Object> attributes);
}
