/*
 * Posted to the UI thread when queried attachments plus photo URIs total zero. It sets the toggle
 * to the no-attachments text and hides the progress view.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.R;

/**
 * Sets the display for when no attachments exist
 * 
 */
final class NoAttachmentsRunnable implements Runnable {

  private AttachmentQueryCallback parent;

  NoAttachmentsRunnable(AttachmentQueryCallback parent) {
    this.parent = parent;
  }

  public final void run() {
    parent.toggleButton.setText(R.string.no_attachments);
    parent.progressView.setVisibility(View.GONE);
  }
}
