package com.esri.android.client.datacollection;

import android.net.Uri;
import android.view.View;

import com.esri.android.client.QuickActionPopup;
import com.esri.core.map.AttachmentInfo;

/**
 * Action listener for deleting attachment.
 */
final class TrashAttachmentClickListener implements View.OnClickListener {

	/**
	 * Item click listener
	 */
	private AttachmentItemClickListener parent;

	/**
	 * URI or {@link AttachmentInfo} associated with attachment gallery item clicked
	 */
	private Object item;

	/**
	 * Quick action pop-up menu
	 */
	private QuickActionPopup quickAction;

	/**
	 * Constructor.
	 * 
	 * @param parent {@link #parent}
	 * @param item {@link #item}
	 * @param quickAction {@link #quickAction}
	 */
	TrashAttachmentClickListener(final AttachmentItemClickListener parent, final Object item, final QuickActionPopup quickAction) {
		this.parent = parent;
		this.item = item;
		this.quickAction = quickAction;
	}

	@Override
	public final void onClick(final View view) {
		if (item instanceof Uri) {
			// selected attachment item is a pending photo URI that has not
			// been saved yet, so remove it
			parent.attributeAdapter.controller.removePhoto((Uri) item);
		} else {
			// existing attachment was selected to be deleted
			parent.attributeAdapter.controller.selectIndex(((AttachmentInfo) item).getId());
			parent.attributeAdapter.attachmentAdapter.removeItem(item);
		}
		parent.attributeAdapter.controller.updateAttributeDialog();
		quickAction.dismiss();
	}

}
