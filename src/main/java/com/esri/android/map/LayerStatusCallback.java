/*
 * Forwards a layer status message to the layer's status listener, decoding the integer "status"
 * entry into a STATUS value; returns false when no listener is set.
 */
package com.esri.android.map;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.event.OnStatusChangedListener;

final class LayerStatusCallback implements Handler.Callback {
  final Layer layer;

  LayerStatusCallback(Layer layer) {
    this.layer = layer;
  }

  public final boolean handleMessage(Message msg)
  {
    if (this.layer.statusListener != null) {
      this.layer.statusListener.onStatusChanged(this.layer, 
        OnStatusChangedListener.STATUS.fromInt(
          msg.getData().getInt("status")));
      return true;
    }
    return false;
  }
}
