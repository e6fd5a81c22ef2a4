/*
 * Turns an extent-change message into a listener call by rebuilding the envelope, resolution and
 * view size from the message's Bundle. It returns true only when the listener was actually called.
 */
package com.esri.android.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.esri.core.geometry.Envelope;

final class ExtentChangedCallback implements Handler.Callback {
  final MapView mapView;

  ExtentChangedCallback(MapView mapView) {
    this.mapView = mapView;
  }

  public final boolean handleMessage(Message msg) {
    if (this.mapView.isRecycled()) {
      return false;
    }

    if (this.mapView.extentChangedListener != null) {
      Bundle b = msg.getData();
      double resolution = b.getDouble("resolution");
      int width = b.getInt("width");
      int height = b.getInt("height");
      double xmin = b.getDouble("xmin");
      double ymin = b.getDouble("ymin");
      double xmax = b.getDouble("xmax");
      double ymax = b.getDouble("ymax");
      // A NaN xmin marks no usable extent, so the listener is skipped; note that a missing Bundle
      // key reads as 0.0, not NaN.
      if (!Double.isNaN(xmin)) {
        Envelope extent = new Envelope(xmin, ymin, xmax, ymax);
        this.mapView.extentChangedListener.onExtentChanged(extent, resolution, width, height);
        return true;
      }
    }

    return false;
  }
}
