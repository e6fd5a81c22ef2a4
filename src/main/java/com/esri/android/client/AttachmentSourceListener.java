package com.esri.android.client;

import android.content.DialogInterface;

/**
 * Item of the add attachment dialog: 0 picks a photo from the gallery, 1 takes one with the camera.
 */
final class AttachmentSourceListener implements DialogInterface.OnClickListener {

	private MapViewActivity activity = null;

	AttachmentSourceListener(MapViewActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.pickAttachment(which);
	}

}
