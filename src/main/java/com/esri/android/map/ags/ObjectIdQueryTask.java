/*
 * Runnable submitted by queryCachedObjectIds that answers an id query from the layer's native
 * cache. It passes the query's object ids and geometry, converted to an Esri shape, to
 * nativeQueryOIDs and reports the array, or an error when the layer is not initialized or the call
 * throws.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.ags.query.Query;

import java.util.ArrayList;

final class ObjectIdQueryTask implements Runnable {
  private final Query query;
  private final long handle;
  private final CallbackListener callback;
  private final ArcGISFeatureLayer layer;

  ObjectIdQueryTask(ArcGISFeatureLayer layer, long handle, Query query,
      CallbackListener<int[]> callback) {
    this.layer = layer;
    this.handle = handle;
    this.query = query;
    this.callback = callback;
  }

  @Override
  public void run() {

    try {
      if (this.layer.isInitialized()) {
        if (this.layer.objectIdFieldName != null
            && this.layer.objectIdFieldName.length() > 0) {
          ArrayList<String> oidList = new ArrayList<String>();
          oidList.add(this.layer.objectIdFieldName);
        }
        // Uses the handle read when the task was created, not the layer's current one.
        int[] oids = this.layer.nativeQueryOIDs(
            this.handle,
            this.query.getObjectIds(),
            this.query.getGeometry() == null ? null : GeometryEngine
                .geometryToEsriShape(this.query.getGeometry()),
            this.layer.getObjectIdField());
        this.callback.onCallback(oids);

      } else {
        this.callback.onError(new UnsupportedOperationException(
            "Layer is not initialized."));
      }
    } catch (Exception ex) {
      Log.e("ArcGIS", "query Cached FeaturesID Failed.", ex);
      this.callback.onError(ex);
    }
  }
}
