/*
 * Swaps a callout's content view on this handler's thread: a message with what 0 carries the new
 * View in obj, and any other code is ignored.
 */
package com.esri.android.map;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CalloutHandler extends Handler {
  final Callout.CalloutInner callout;

  CalloutHandler(Callout.CalloutInner c) {
    this.callout = c;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        View contentView = (View) msg.obj;
        this.callout.replaceContentView(contentView);
        break;
    } 
  }
}
