/*
 * Posted to the UI thread when the attachment query fails. It hides the progress view and leaves
 * the toggle label unchanged.
 */
package com.esri.android.client.datacollection;

import android.view.View;

/**
 * Hides the progress dial
 * 
 */
final class HideProgressRunnable implements Runnable {

  private AttachmentQueryCallback parent;

  HideProgressRunnable(AttachmentQueryCallback parent) {
    this.parent = parent;
  }

  public final void run() {
    parent.progressView.setVisibility(View.GONE);
  }
}
