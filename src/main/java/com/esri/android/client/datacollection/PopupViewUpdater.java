/*
 * Adds a batch of PopupViews to the touch listener's popup container on the UI thread, then makes
 * the callout's chevron view visible if it is hidden.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import com.esri.android.client.R;
import com.esri.android.map.PopupView;

import java.util.ArrayList;

final class PopupViewUpdater implements Runnable {

  private PopupQueryTask queryTask;
  private ArrayList popupViews;

  PopupViewUpdater(PopupQueryTask queryTask, ArrayList popupViews) {

    this.queryTask = queryTask;
    this.popupViews = popupViews;
  }

  @Override
  public final void run() {

    // The token is checked again here because the popup container can change between posting and
    // running; a stale batch is dropped.
    if (this.queryTask.token == this.queryTask.touchListener.popupContainer.hashCode()) {
      this.queryTask.touchListener.popupContainer.addPopUpViews((PopupView[]) this.popupViews
          .toArray(new PopupView[0]));

      if (this.queryTask.touchListener.calloutContent != null) {
        View view = this.queryTask.touchListener.calloutContent.findViewById(R.id.chevron);
        if (view != null && view.getVisibility() != View.VISIBLE) {
          view.setVisibility(View.VISIBLE);
        }
      }
    }
  }
}
