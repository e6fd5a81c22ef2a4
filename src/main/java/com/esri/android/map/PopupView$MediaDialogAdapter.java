/*
 * Supplies the media dialog's gallery with a freshly built view for each media item, reading items
 * from the popup's media adapter through the owning click listener. Each view request also sets
 * the shared title and caption views to that item and hides any open caption detail panel. Loading
 * starts lazily on the first request for an item. Until then a spinner stands in; later requests
 * show the chart, an error text or the bitmap.
 */
package com.esri.android.map;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo;

import org.achartengine.GraphicalView;

final class PopupView$MediaDialogAdapter extends BaseAdapter {
  ProgressBar progressBar;
  final PopupView$MediaItemClickListener owner;
  final TextView captionView;
  final TextView titleView;

  PopupView$MediaDialogAdapter(PopupView$MediaItemClickListener owner, TextView textView, TextView textView2) {
    this.owner = owner;
    this.captionView = textView;
    this.titleView = textView2;
    this.progressBar = null;
  }

  /**
   * The count mirrors the popup's media adapter; items are never looked up through getItem or
   * getItemId.
   */
  public final int getCount() {
    return this.owner.adapter.getCount();
  }

  public final Object getItem(int position) {
    return null;
  }

  public final long getItemId(int position) {
    return 0;
  }

  /**
   * convertView is ignored, so every call builds a new view.
   */
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view;
    PopupView.MediaItemView item = this.owner.adapter.items.get(position);
    final LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // 16 is Gravity.CENTER_VERTICAL.
    fillParams.gravity = 16;
    this.captionView.setText(item.caption);
    this.titleView.setText(item.title);
    // Hides the caption detail panel created by the caption click listener, which would otherwise
    // stay over the new item.
    if (this.owner.scrollView != null) {
      this.owner.scrollView.setVisibility(View.GONE);
    }
    if (item.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.image) {
      String url = null;
      PopupImageMediaValue value = (PopupImageMediaValue) item.mediaInfo.getValue();
      if (value != null) {
        url = this.owner.popupView.formatValue(value.getSourceURL(), null);
      }
      // Only image items need a URL. An image with no value or an empty formatted URL gets a red
      // error text, and no load is started for it.
      if (url == null || url.isEmpty()) {
        TextView text = new TextView(this.owner.popupView.getContext());
        view = text;
        text.setTextColor(Color.RED);
        text.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        text.setText(PopupView.localize(PopupContainer.PopupString.ags_no_url_provided));
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.CENTER);
        return view;
      }
    }
    // A false loadStarted means this is the first request: loading is kicked off and a spinner is
    // returned. Once loading has started, later calls fall through to the chart, error or bitmap
    // branches.
    if (!item.loadStarted) {
      item.loadMedia(position);
      LinearLayout layout = new LinearLayout(this.owner.popupView.getContext());
      view = layout;
      layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      layout.setGravity(Gravity.CENTER);
      // The field keeps only the most recently created spinner.
      this.progressBar = new ProgressBar(this.owner.popupView.getContext());
      this.progressBar.setIndeterminate(true);
      this.progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      layout.addView(this.progressBar);
    } else if (item.chart != null) {
      GraphicalView chartView = new GraphicalView(this.owner.popupView.getContext(), item.chart);
      view = chartView;
      item.chart.a(0.0f, 0.0f);
      chartView.setLayoutParams(fillParams);
    } else if (item.mediaInfo.getType() == PopupMediaInfo.MEDIA_TYPE.piechart) {
      TextView text2 = new TextView(this.owner.popupView.getContext());
      view = text2;
      text2.setTextColor(Color.RED);
      text2.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
      text2.setText(PopupView.localize(PopupContainer.PopupString.ags_data_for_pie_chart_is_invalid));
      text2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      text2.setGravity(Gravity.CENTER);
    } else {
      ImageView imageView = new ImageView(this.owner.popupView.getContext());
      view = imageView;
      imageView.setImageBitmap(item.bitmap);
      imageView.setLayoutParams(fillParams);
    }
    return view;
  }
}
