package com.esri.android.map;

import android.content.DialogInterface;

/**
 * Dialog button handler that shows the selected attachment.
 */
final class PopupView$7 implements DialogInterface.OnClickListener {
  final PopupView popupView;

  PopupView$7(PopupView popupView) {
    this.popupView = popupView;
  }

  public final void onClick(DialogInterface dialog, int which) {
    this.popupView.displaySelectedAttachment();
  }
}
