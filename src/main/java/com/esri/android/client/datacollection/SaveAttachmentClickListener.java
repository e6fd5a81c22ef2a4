package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.R;
import com.esri.android.client.QuickActionPopup;
import com.esri.core.map.AttachmentInfo;

/**
 * Action listener for saving attachment.
 */
final class SaveAttachmentClickListener implements View.OnClickListener {

	/**
	 * Item click listener
	 */
	private AttachmentItemClickListener parent;

	/**
	 * Gallery item view holding the progress bar
	 */
	private View anchorView;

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
	 * @param anchorView {@link #anchorView}
	 * @param infos {@link #infos}
	 * @param quickAction {@link #quickAction}
	 */
	SaveAttachmentClickListener(final AttachmentItemClickListener parent, final View anchorView, final AttachmentInfo[] infos, final QuickActionPopup quickAction) {
		this.parent = parent;
		this.anchorView = anchorView;
		this.infos = infos;
		this.quickAction = quickAction;
	}

	@Override
	public final void onClick(final View view) {
		// present progress bar and attempt to download attachment to device
		final View bar = anchorView.findViewById(R.id.progressbar);
		bar.setVisibility(View.VISIBLE);
		new AttachmentDownloadTask(parent.attributeAdapter).execute(new AttachmentInfo[]{infos[0]});
		quickAction.dismiss();
	}

}
