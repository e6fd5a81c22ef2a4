/*
 * Completion listener for an ids-only server query started by queryObjectIdsServer: on completion
 * id 1 it fills in the layer's fields and hands the object ids to the callback as an int array,
 * other ids are dropped, and errors are forwarded and logged.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.tasks.TaskListener;

final class ObjectIdQueryListener implements TaskListener<FeatureSet> {
  private final String url;
  private final CallbackListener<int[]> callback;
  private final ArcGISFeatureLayer layer;

  ObjectIdQueryListener(ArcGISFeatureLayer layer, String url,
      CallbackListener<int[]> callback) {
    this.layer = layer;
    this.url = url;
    this.callback = callback;
  }

  private void handleCompletion(short id, FeatureSet result) {
    if (id == 1) {
      String message = "<<<<<queryId server:" + url;
      layer.applyFieldsToSet(result);
      ArcGISFeatureLayer.notifyObjectIds(callback, result);
    } else {
      String message = "XXXXXqueryId server:" + url;
    }
  }

  @Override
  public void onCompletion(short id, FeatureSet result) {
    handleCompletion(id, result);
  }

  @Override
  public void onError(Throwable ex) {
    String message = "!!!!!queryId server:" + url;
    callback.onError(ex);
    Log.w("ArcGIS", ex);
  }
}
