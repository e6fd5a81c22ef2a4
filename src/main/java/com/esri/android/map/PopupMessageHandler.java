/*
 * Updates a popup media item view from handler messages keyed by message.what. Code 0 shows a
 * loaded bitmap, 1 reports a failed load, 2 shows the error view, and 3 drops the item. Each view
 * that is removed from the layout also has its field nulled, so later messages must not reach a
 * view that was already dropped.
 */
package com.esri.android.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PopupMessageHandler implements Handler.Callback
{
  final PopupView.MediaItemView popupLayer;
  
  PopupMessageHandler(PopupView.MediaItemView popupLayer)
  {
    this.popupLayer = popupLayer;
  }

  @Override
  public final boolean handleMessage(Message message) {
    boolean result = true;
    switch (message.what) {
    case 0:
      // Code 0 expects a Bundle in obj holding the bitmap and the item's position, which is then
      // selected in the popup.
      Bundle bd1 = (Bundle)message.obj;
      this.popupLayer.bitmap = ((Bitmap) bd1.getParcelable("bitmap"));
      int pos = bd1.getInt("position");
      this.popupLayer.imageView.setImageBitmap(this.popupLayer.bitmap);
      this.popupLayer.imageView.setVisibility(View.VISIBLE);
      this.popupLayer.imageView.invalidate();
      this.popupLayer.removeView(this.popupLayer.errorView);
      this.popupLayer.removeView(this.popupLayer.progressBar);
      this.popupLayer.progressBar = null;
      this.popupLayer.errorView = null;
      this.popupLayer.loadStarted = true;
      this.popupLayer.invalidate();
      this.popupLayer.popupView.selectMediaItem(pos);
      break;
    // Code 1 removes the image and progress views, then falls through to code 2. At that point
    // errorView must still be non-null.
    case 1:
      this.popupLayer.loadStarted = true;
      this.popupLayer.removeView(this.popupLayer.imageView);
      this.popupLayer.removeView(this.popupLayer.progressBar);
      this.popupLayer.progressBar = null;
      this.popupLayer.imageView = null;
      // falls through to show the error view
    case 2:
      this.popupLayer.errorView.setVisibility(View.VISIBLE);
      this.popupLayer.invalidate();
      break;
    case 3:
      this.popupLayer.removeView(this.popupLayer.progressBar);
      this.popupLayer.removeView(this.popupLayer.imageView);
      // If the popup has exactly one media info, the whole media container is removed, so no empty
      // media area remains.
      if ((this.popupLayer.popupView.popupInfo.getMediaInfos() != null) && (this.popupLayer.popupView.popupInfo.getMediaInfos().length == 1)) {
        this.popupLayer.popupView.removeView(this.popupLayer.popupView.mediaContainer);
        this.popupLayer.popupView.requestLayout();
        this.popupLayer.popupView.invalidate();
      }
      this.popupLayer.progressBar = null;
      this.popupLayer.imageView = null;
      this.popupLayer.loadStarted = true;
    }
    // The result is always true, including for unknown codes, so every message counts as handled.
    return result;
  }
}
