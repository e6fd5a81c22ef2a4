/*
 * Turns map and layer status messages into map state changes and listener calls. The map's init
 * state lives on the map surface and is guarded by locking on it; the code uses 0 as pending, 1 as
 * initialized and -1 as failed. Base-layer load results are promoted to map-level INITIALIZED or
 * INITIALIZATION_FAILED events before the original status is passed on.
 */
package com.esri.android.map;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.event.OnStatusChangedListener;

final class MapStatusCallback implements Handler.Callback {
  final MapView mapView;

  MapStatusCallback(MapView map) {
    this.mapView = map;
  }

  // Updates the map's init state when the base layer loads (1) or fails (-1); true if the state changed.
  private boolean updateBaseLayerStatus(Layer layer, int id) {
    try {
      synchronized (this.mapView.mapSurface.initState) {
        // Only the first layer in the surface list counts; an empty list throws and is treated as
        // no change.
        if (this.mapView.mapSurface.layers.get(0).getNativeHandle() == layer.getNativeHandle()) {
          if (this.mapView.mapSurface.initState.get() == 1) {
            return false;
          }
          if (id == 1) {
            this.mapView.mapSurface.initState.set(1);
            return true;
          }
          // A failure is recorded only while the state is still pending, so a repeated failure
          // returns false and the map-level failure event fires once.
          return this.mapView.mapSurface.initState.compareAndSet(0, -1);
        }
        return false;
      }
    } catch (IndexOutOfBoundsException e) {
      return false;
    }
  }

  public final boolean handleMessage(Message msg) {
    boolean consumed;
    if (this.mapView.isRecycled()) {
      return false;
    }

    OnStatusChangedListener.STATUS s = OnStatusChangedListener.STATUS.fromInt(msg.getData().getInt("status"));
    Object source = this.mapView;
    switch (s) {
      case INITIALIZED:
        this.mapView.applyViewState();
        if (this.mapView.callout != null && this.mapView.callout.isShowing()) {
          this.mapView.callout.show();
        }
        break;
      case INITIALIZATION_FAILED:
        this.mapView.mapSurface.initState.compareAndSet(0, -1);
        break;
      case LAYER_LOADED:
        // For layer events the message's obj is the layer, and it also becomes the source handed
        // to the listener below.
        source = msg.obj;
        if (updateBaseLayerStatus((Layer) source, 1)) {
          this.mapView.applyViewState();
          if (this.mapView.statusChangedListener != null) {
            this.mapView.statusChangedListener.onStatusChanged(this.mapView, OnStatusChangedListener.STATUS.INITIALIZED);
          }
        }
        break;
      case LAYER_LOADING_FAILED:
        source = msg.obj;
        if (updateBaseLayerStatus((Layer) source, -1) && this.mapView.statusChangedListener != null) {
          this.mapView.statusChangedListener.onStatusChanged(this.mapView, OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
        }
        break;
      default:
        break;
    }

    // This runs for every status, so a base layer load gives the listener two calls: INITIALIZED
    // for the map, then LAYER_LOADED for the layer.
    if (this.mapView.statusChangedListener != null) {
      this.mapView.statusChangedListener.onStatusChanged(source, OnStatusChangedListener.STATUS.fromInt(msg.getData().getInt("status")));
      consumed = true;
    } else {
      consumed = false;
    }
    return consumed;
  }
}
