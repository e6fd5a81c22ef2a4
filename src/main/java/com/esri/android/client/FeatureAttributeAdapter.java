/*
 * List adapter that shows a feature's attributes as rows that can't be selected. Row i pairs
 * activity.names[i] as the title with activity.values[i] as the detail, and row views are reused
 * through a TextViewPair tag.
 */
package com.esri.android.client;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class FeatureAttributeAdapter extends BaseAdapter {

  private FeatureAttributeActivity activity;
  
  FeatureAttributeAdapter(FeatureAttributeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final int getCount() {
    // The row count comes only from names, so values must be at least as long, or getView fails on
    // the extra rows.
    return activity.names.length;
  }

  @Override
  public final Object getItem(int position) {
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    TextViewPair viewPair;
    if (view == null) {
      // New views get inflated, but recycled views get reused
      view = activity.getLayoutInflater().inflate(R.layout.foundfeature, null);
      view.findViewById(R.id.chevron).setVisibility(View.GONE);
      viewPair = new TextViewPair();
      viewPair.titleView = (TextView) view.findViewById(R.id.featureDisplayFieldValue);
      viewPair.detailView = (TextView) view.findViewById(R.id.layerName);
    } else {
      viewPair = (TextViewPair) view.getTag();
    }

    viewPair.titleView.setText(activity.names[position]);
    viewPair.detailView.setText(activity.values[position]);
    // The tag is set on every call, so a freshly inflated row gets its holder here for later
    // reuse.
    view.setTag(viewPair);
    return view;
  }

  @Override
  public final boolean isEnabled(int position) {
    // Every row reports itself disabled, so no row can be selected.
    return false;
  }
}
