/*
 * Downloads each given attachment of the controller's current feature from its feature layer on a
 * background thread and passes the stream to FeatureAttributeAdapter.saveAttachment. Afterwards it
 * posts a NotifyDataSetChangedRunnable to the adapter's Activity so the gallery redraws.
 */
package com.esri.android.client.datacollection;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.map.AttachmentInfo;

import java.io.InputStream;

/**
 * Downloads remote attachments
 */
final class AttachmentDownloadTask extends AsyncTask {

	/**
	 * Attribute adapter
	 */
	final FeatureAttributeAdapter adapter;

	/**
	 * Constructor.
	 * 
	 * @param adapter {@link #adapter}
	 */
	AttachmentDownloadTask(
			final FeatureAttributeAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Downloads each attachment and saves it to the device
	 * 
	 * @param params parameters
	 * @return null
	 */
	private Void downloadAttachments(final AttachmentInfo... params) {
		for (final AttachmentInfo attInfo : params) {
			try {
				final int attachmentId = attInfo.getId();
				final InputStream is = this.adapter.controller.getFeatureLayer().retrieveAttachment(
						this.adapter.controller.getObjectId(), attachmentId);

				FeatureAttributeAdapter.saveAttachment(adapter, attInfo, is, attachmentId);
			} catch (final Exception e) {
				// A failed attachment is only logged and the loop continues, so one bad download
				// does not stop the rest.
				Log.e("FeatureAttributeAdapter", e.toString());
			}
		}

		return null;
	}

	@Override
	protected final Object doInBackground(final Object... arg0) {
		// The cast succeeds only when execute is given an AttachmentInfo array, which Java passes
		// as the varargs array itself.
		return downloadAttachments((AttachmentInfo[]) arg0);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		((Activity) this.adapter.context)
		.runOnUiThread(new NotifyDataSetChangedRunnable(
				this));
	}
}
