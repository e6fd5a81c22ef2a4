/*
 * Item-click handler for a map list activity: it looks up the tapped row's catalog Item in the
 * activity's adapter and shows quick actions for it, anchored at the row view.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.core.internal.catalog.Item;

final class BaseListItemClickListener implements AdapterView.OnItemClickListener {
  
  private BaseListMapActivity activity;
  
  BaseListItemClickListener(BaseListMapActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View v, int position,
      long id) {
    MapUtils.showItemQuickActions(v, (Item) activity.adapter.getItem(position));
  }
}
