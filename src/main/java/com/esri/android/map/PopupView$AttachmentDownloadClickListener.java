/*
 * The dialog and the button index are ignored. The attachment downloaded is whichever one the
 * PopupView has selected when the click happens.
 */
package com.esri.android.map;

import android.content.DialogInterface;

/**
 * Dialog button handler that downloads the selected attachment.
 */
final class PopupView$AttachmentDownloadClickListener implements DialogInterface.OnClickListener {
  final PopupView popupView;

  PopupView$AttachmentDownloadClickListener(PopupView popupView) {
    this.popupView = popupView;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.popupView.downloadSelectedAttachment();
  }
}
