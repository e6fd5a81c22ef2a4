package com.esri.android.client.datacollection;

import android.net.Uri;
import android.view.View;

import com.esri.android.client.QuickActionPopup;
import com.esri.core.map.AttachmentInfo;

import java.io.File;

/**
 * Action listener for viewing attachment.
 */
final class ViewAttachmentClickListener implements View.OnClickListener {

	/**
	 * Item click listener
	 */
	private AttachmentItemClickListener parent;

	/**
	 * URI or {@link AttachmentInfo} associated with attachment gallery item clicked
	 */
	private Object item;

	/**
	 * Local file of the attachment
	 */
	private File[] files;

	/**
	 * Attachment information
	 */
	private AttachmentInfo[] infos;

	/**
	 * Quick action pop-up menu
	 */
	private QuickActionPopup quickAction;

	/**
	 * Constructor.
	 * 
	 * @param parent {@link #parent}
	 * @param item {@link #item}
	 * @param files {@link #files}
	 * @param infos {@link #infos}
	 * @param quickAction {@link #quickAction}
	 */
	ViewAttachmentClickListener(final AttachmentItemClickListener parent, final Object item, final File[] files, final AttachmentInfo[] infos, final QuickActionPopup quickAction) {
		this.parent = parent;
		this.item = item;
		this.files = files;
		this.infos = infos;
		this.quickAction = quickAction;
	}

	@Override
	public final void onClick(final View view) {
		if (item instanceof AttachmentInfo) {
			// if AttachmentInfo is being viewed, use file path and content type
			// to open file with appropriate application
			FeatureAttributeAdapter.openAttachment(parent.attributeAdapter, files[0], infos[0].getContentType());
		} else {
			// if URI is being viewed, open it as an image
			FeatureAttributeAdapter.openUri(parent.attributeAdapter,
					(Uri) item, "image/*");
		}
		quickAction.dismiss();
	}

}
