/*
 * Runs a feature query for a map extent off the UI thread and turns the features it finds into
 * PopupViews. doInBackground tries each given URL in turn and keeps the first FeatureSet whose
 * query doesn't throw. onPostExecute builds one PopupView per graphic, but only if token still
 * equals the popup container's hash code. It then hands the views to PopupViewUpdater on the UI
 * thread, which checks the token again before adding them.
 */
package com.esri.android.client.datacollection;

import android.app.Activity;
import android.os.AsyncTask;

import com.esri.android.map.PopupView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.util.ArrayList;

final class PopupQueryTask extends AsyncTask<String, Void, FeatureSet> {

  final DataCollectionTouchListener touchListener;
  private Envelope extent;
  private PopupInfo popupInfo;
  private SpatialReference spatialReference;
  /**
   * Hash code of the popup container when the query was issued. A later mismatch marks the result
   * as outdated.
   */
  int token;

  public PopupQueryTask(DataCollectionTouchListener touchListener, Envelope extent, PopupInfo popupInfo, SpatialReference spatialReference, int token) {

    super();
    this.touchListener = touchListener;
    this.extent = extent;
    this.popupInfo = popupInfo;
    this.spatialReference = spatialReference;
    this.token = token;
  }

  private FeatureSet queryFeatures(final String... urlSet) {

    // URLs are tried in order, and a query that throws falls through to the next one. Null is
    // returned if every query fails or no URL is given.
    for (final String url : urlSet) {

      Query query = new Query(url);
      query.setInSpatialReference(spatialReference);
      query.setOutSpatialReference(spatialReference);
      query.setGeometry(extent);
      // Asks for at most ten features, with all attributes, that intersect the extent.
      query.setMaxFeatures(10);
      query.setOutFields(new String[] {"*"});
      QueryTask task = new QueryTask(query);

      FeatureSet featureSet;
      try {
        featureSet = task.execute();
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }

      return featureSet;
    }

    return null;
  }

  @Override
  protected FeatureSet doInBackground(String... params) {
    return queryFeatures(params);
  }

  @Override
  protected void onPostExecute(FeatureSet result) {
    if (result == null) {
      return;
    }

    Graphic[] graphics = result.getGraphics();
    if (graphics == null || graphics.length == 0) {
      return;
    }

    // Results of an outdated request are dropped.
    if (token == touchListener.popupContainer.hashCode()) {

      ArrayList<PopupView> popupViewArray = new ArrayList<PopupView>();
      for (int i = 0; i < graphics.length; i++) {
        popupViewArray.add(new PopupView(touchListener.context, popupInfo, graphics[i]));
      }

      Activity activity = (Activity) touchListener.context;
      activity.runOnUiThread(new PopupViewUpdater(this, popupViewArray));
    }
  }
}
