package com.esri.android.client.datacollection;

/**
 * Utility class for notifying gallery from
 * {@link AttachmentDownloadTask#onPostExecute} on the UI thread.
 */
final class NotifyDataSetChangedRunnable implements Runnable {

	/**
	 * Download task
	 */
	private AttachmentDownloadTask task;

	/**
	 * Constructor.
	 * 
	 * @param task {@link #task}
	 */
	NotifyDataSetChangedRunnable(final AttachmentDownloadTask task) {
		this.task = task;
	}

	/**
	 * Notifies gallery adapter that underlying data has changed
	 */
	@Override
	public final void run() {
		task.adapter.attachmentAdapter.notifyDataSetChanged();
	}
}
