/*
 * Opens a full-screen media dialog when a media item in the popup is tapped. It builds a
 * RelativeLayout with the title at the top, a new InfiniteGallery in the middle and the caption at
 * the bottom. It then wires the gallery to an adapter and an item listener that both share this
 * object, shows the dialog and selects the tapped position. The scrollView field is shared: the
 * caption listener creates the detail panel in it, and the dialog adapter hides it.
 */
package com.esri.android.map;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.esri.core.internal.widget.InfiniteGallery;

final class PopupView$MediaItemClickListener implements AdapterView.OnItemClickListener {
  final PopupView popupView;
  final PopupView.MediaAdapter adapter;
  ScrollView scrollView = null;

  PopupView$MediaItemClickListener(PopupView popupView, PopupView.MediaAdapter mediaAdapter) {
    this.popupView = popupView;
    this.adapter = mediaAdapter;
  }

  public final void onItemClick(AdapterView<?> adapterView, View view, int itemClicked,
      long id) {
    // an out-of-range position shows the first item
    PopupView.MediaItemView item2 = this.adapter.items.get(itemClicked >= this.adapter.items.size() ? 0 : itemClicked);
    RelativeLayout content = new RelativeLayout(popupView.getContext());
    content.setBackgroundColor(popupView.backgroundColor);
    content.setTag(new Integer(0));
    content.setMinimumHeight(popupView.screenHeight);
    content.setMinimumWidth(popupView.screenWidth);
    content.setGravity(Gravity.CENTER_VERTICAL);
    final TextView mediaTitle = new TextView(popupView.getContext());
    // Ids are assigned up front because the gallery's layout rules below refer to both views by
    // id, even though the caption is added after the gallery.
    mediaTitle.setId(101);
    final TextView mediaCaption = new TextView(popupView.getContext());
    mediaCaption.setId(102);
    mediaTitle.setTextSize(18.0f);
    mediaTitle.setTextColor(popupView.textColor);
    mediaTitle.setTag(new Integer(2));
    mediaTitle.setText(item2.title);
    mediaTitle.setGravity(Gravity.CENTER);
    mediaTitle.setLines(2);
    RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);
    titlelp.alignWithParent = true;
    titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    content.addView(mediaTitle, titlelp);
    RelativeLayout.LayoutParams galleryLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    galleryLp.alignWithParent = true;
    // Rules 3 and 2 are RelativeLayout.BELOW and ABOVE, which place the gallery between the title
    // and the caption.
    galleryLp.addRule(3, mediaTitle.getId());
    galleryLp.addRule(2, mediaCaption.getId());
    galleryLp.bottomMargin = 50;
    galleryLp.topMargin = 50;
    // Each tap replaces the popup's infoGallery with a new gallery.
    popupView.infoGallery = new InfiniteGallery(popupView.getContext());
    popupView.infoGallery.setBackgroundColor(popupView.backgroundColor);
    popupView.infoGallery.setTag(new Integer(0));
    content.addView(popupView.infoGallery, galleryLp);
    mediaCaption.setTextSize(18.0f);
    mediaCaption.setTextColor(popupView.textColor);
    mediaCaption.setTag(new Integer(2));
    mediaCaption.setText(item2.caption);
    mediaCaption.setGravity(Gravity.CENTER_HORIZONTAL);
    mediaCaption.setLines(2);
    // The caption is cut to two lines with an ellipsis; its click listener shows the full text in
    // a detail panel when the text is long.
    mediaCaption.setEllipsize(TextUtils.TruncateAt.END);
    RelativeLayout.LayoutParams caplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);
    caplp.alignWithParent = true;
    caplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    content.addView(mediaCaption, caplp);
    mediaCaption.setOnClickListener(new PopupView$MediaCaptionClickListener(this, mediaCaption, content));
    popupView.infoGallery.setOnItemClickListener(new PopupView$MediaDialogItemClickListener(this, mediaCaption));
    popupView.infoGallery.setAdapter(new PopupView$MediaDialogAdapter(this, mediaCaption, mediaTitle));
    // MediaDialog is an inner class of PopupView, hence the qualified new.
    popupView.new MediaDialog(popupView.getContext(), content).show();
    popupView.infoGallery.setSelection(itemClicked);
  }
}
