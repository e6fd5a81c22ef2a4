package com.esri.android.client.datacollection;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets the attachment information retrieved for the given FeatureAttributeAdapter and UI objects.
 * 
 */
final class AttachmentQueryCallback implements CallbackListener {

  final FeatureAttributeAdapter owner;
  final ToggleButton toggleButton;
  final View progressView;

  AttachmentQueryCallback(FeatureAttributeAdapter adapter,
      ToggleButton toggleButton, View progressView) {
    owner = adapter;
    this.toggleButton = toggleButton;
    this.progressView = progressView;
  }

  /**
   * The result must be an AttachmentInfo[]. View changes are posted with runOnUiThread.
   */
  @Override
  public final void onCallback(Object result) {

    final AttachmentInfo[] attachmentInfos = (AttachmentInfo[]) result;

    final int numAttachments = attachmentInfos.length;
    // Counts local photo URIs plus queried attachments: 2 photos and 3 attachments show 5.
    final int total = owner.controller.getPhotoUris().size()
        + numAttachments;

    if (total == 0) {
      ((Activity) owner.context).runOnUiThread(new NoAttachmentsRunnable(
          this));
    } else {
      ((Activity) owner.context).runOnUiThread(new AttachmentCountRunnable(
          this, total));
    }

    // Posted as well, since the views may only be changed on the UI thread. The gallery gets only
    // the queried infos, not the photo URIs.
    ((Activity) owner.context).runOnUiThread(new Runnable() {
      public void run() {
        toggleButton.setEnabled(true);
        owner.attachmentAdapter.setItems(new ArrayList(Arrays
            .asList(attachmentInfos)));
      }
    });

  }

  /**
   * On failure only the progress view is hidden; the toggle label is left as it was.
   */
  @Override
  public final void onError(Throwable e) {

    // turn off the progress bar
    ((Activity) owner.context).runOnUiThread(new HideProgressRunnable(this));

    e.printStackTrace();
  }

}
