/*
 * Posted to the UI thread when the attachment query finds a nonzero total. It puts that total in
 * the toggle label and hides the progress view.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.R;

/**
 * Sets the display for when attachments exist
 * 
 */
final class AttachmentCountRunnable implements Runnable {

  private AttachmentQueryCallback parent;
  private int count;

  AttachmentCountRunnable(AttachmentQueryCallback parent, int count) {
    this.parent = parent;
    this.count = count;
  }

  public final void run() {
    // A total of 3 gives the attachments string followed by " (3)".
    parent.toggleButton.setText(parent.owner.context.getResources().getString(
        R.string.attachments)
        + " (" + count + ")");
    parent.progressView.setVisibility(View.GONE);
  }
}
