package com.esri.android.map;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Gallery item click handler of the media dialog. A tap on the medium closes the full caption
 * panel, if it is open, and shows the caption of the tapped item.
 */
final class PopupView$MediaDialogItemClickListener implements AdapterView.OnItemClickListener {
  final PopupView$MediaItemClickListener owner;
  final TextView captionView;

  PopupView$MediaDialogItemClickListener(PopupView$MediaItemClickListener owner, TextView textView) {
    this.owner = owner;
    this.captionView = textView;
  }

  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (this.owner.scrollView != null) {
      this.owner.scrollView.setVisibility(View.GONE);
    }
    // an out-of-range position shows the first item, as in PopupView$MediaItemClickListener
    PopupView.MediaItemView item = this.owner.adapter.items.get(position >= this.owner.adapter.items.size() ? 0 : position);
    this.captionView.setText(item.caption);
  }
}
