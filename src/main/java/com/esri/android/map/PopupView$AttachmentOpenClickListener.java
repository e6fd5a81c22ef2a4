/*
 * The dialog and the button index are ignored. The attachment shown is whichever one the PopupView
 * has selected when the click happens.
 */
package com.esri.android.map;

import android.content.DialogInterface;

/**
 * Dialog button handler that shows the selected attachment.
 */
final class PopupView$AttachmentOpenClickListener implements DialogInterface.OnClickListener {
  final PopupView popupView;

  PopupView$AttachmentOpenClickListener(PopupView popupView) {
    this.popupView = popupView;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.popupView.displaySelectedAttachment();
  }
}
