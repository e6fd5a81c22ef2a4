package com.esri.android.client.datacollection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.esri.android.client.R;
import com.esri.android.client.QuickActionPopup;
import com.esri.core.map.AttachmentInfo;

import java.io.File;

/**
 * Click listener for attachment gallery
 */
final class AttachmentItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Attribute adapter
	 */
	final FeatureAttributeAdapter attributeAdapter;

	/**
	 * Gallery containing attachments
	 */
	private Gallery gallery;

	/**
	 * Constructor.
	 * 
	 * @param attributeAdapter {@link #attributeAdapter}
	 * @param gallery {@link #gallery}
	 */
	AttachmentItemClickListener(final FeatureAttributeAdapter attributeAdapter,
			final Gallery gallery) {
		this.attributeAdapter = attributeAdapter;
		this.gallery = gallery;
	}

	/**
	 * If the last item is selected in the {@link #gallery} outside review
	 * mode, the intent to pick a photo will be invoked. In review mode a
	 * selected {@link AttachmentInfo} is opened, or downloaded if it is not on
	 * the device yet. Otherwise a quick action menu is displayed that offers
	 * saving (attachments not yet downloaded), viewing (URIs and downloaded
	 * files) and trashing the selected item.
	 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View v, final int position,
			final long id) {
		// outside review mode the last item is an add photo button
		if (attributeAdapter.getMode() != EditMode.REVIEW
				&& attributeAdapter.attachmentAdapter.getCount() - 1 == position) {
			// Present gallery intent to get photo if add photo is selected in
			// non-review mode
			Activity activity = (Activity) attributeAdapter.context;
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
		} else {
			// check if this is an existing attachment
			String name;
			final AttachmentInfo[] attInfo = new AttachmentInfo[1];
			final File[] file = new File[1];

			Object item = attributeAdapter.attachmentAdapter.getItem(position);

			// an existing attachment (already on the server) was selected
			if (item instanceof AttachmentInfo) {
				attInfo[0] = (AttachmentInfo) attributeAdapter.attachmentAdapter
						.getItem(position);

				// create name for file based on attachment name
				name = attributeAdapter.controller.getFeatureLayer().getName()
						+ "_"
						+ attributeAdapter.controller.getObjectId()
						+ "_"
						+ attInfo[0].getId()
						+ "_" + attInfo[0].getName();

				// construct full file path
				file[0] = new File(attributeAdapter.getAttachmentsDirectory() + name);

				// if in review mode, attempt to open the attachment
				if (attributeAdapter.getMode() == EditMode.REVIEW) {
					final String type = attInfo[0].getContentType();

					// if file doesn't already exist, attempt to download it
					if (!file[0].exists()) {
						final long bytesAvailable = attInfo[0].getSize();

						final StatFs stat = new StatFs(
								attributeAdapter.getAttachmentsDirectory());

						// check if there is enough space for this file
						if (bytesAvailable / stat.getBlockSize() > stat
								.getAvailableBlocks()) {

							// there isn't enough space on the device for this
							// file, so present warning dialog
							((Activity) attributeAdapter.context).showDialog(9);
						} else {
							// there is space available so present progress bar
							// while download completes
							final View bar = v.findViewById(R.id.progressbar);
							bar.setVisibility(View.VISIBLE);

							// download attachment to file system for later use
							new AttachmentDownloadTask(
									attributeAdapter)
									.execute(attInfo);
						}
					} else {
						// file exists, so attempt to open it with an
						// appropriate application
						FeatureAttributeAdapter.openAttachment(attributeAdapter, file[0], type);
					}
					return;
				}
			}

			// build quick action menu for the selected item
			QuickActionPopup quickAction = new QuickActionPopup(
					gallery);

			// if an attachment has not been downloaded yet, present save
			// option
			if (file[0] != null && !file[0].exists()) {
				final View saveAttachment = attributeAdapter.getInflater()
						.inflate(R.layout.save_quickaction, null);
				quickAction.addItem(saveAttachment);

				// attach action to save attachment
				saveAttachment.setOnClickListener(new SaveAttachmentClickListener(this, v, attInfo, quickAction));
			}

			// if item is pending URI or a file has already been downloaded,
			// present view option
			if (item instanceof Uri || file[0].exists()) {
				final View viewAttachment = attributeAdapter.getInflater()
						.inflate(R.layout.viewattachment_quickaction, null);
				quickAction.addItem(viewAttachment);

				// attach action to view attachment 
				viewAttachment.setOnClickListener(new ViewAttachmentClickListener(this, item, file, attInfo, quickAction));
			}

			// present trash option
			final View trash = attributeAdapter.getInflater().inflate(R.layout.trash_quickaction, null);

			// attach action to trash attachment
			trash.setOnClickListener(new TrashAttachmentClickListener(this, item, quickAction));
			
			quickAction.addItem(trash);

			// present quick action menu
			quickAction.show();
		}
	}

}
