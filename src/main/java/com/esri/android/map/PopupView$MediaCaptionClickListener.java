/*
 * Opens a scrolling detail panel for a long media caption inside the media dialog layout. The
 * panel's ScrollView is kept on the owning item listener so the gallery adapter can hide it when
 * another item is shown, while the inner TextView is kept here. The first long-caption click
 * builds both; later clicks refill the text and resize the panel. Tapping the detail text hides
 * the panel again.
 */
package com.esri.android.map;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class PopupView$MediaCaptionClickListener implements View.OnClickListener {
  private TextView detailText;
  final PopupView$MediaItemClickListener owner;
  final TextView captionView;
  final RelativeLayout layout;

  PopupView$MediaCaptionClickListener(PopupView$MediaItemClickListener owner, TextView textView, RelativeLayout relativeLayout) {
    this.owner = owner;
    this.captionView = textView;
    this.layout = relativeLayout;
  }

  public final void onClick(View v) {
    View derivedCaptionView = v;
    String displayText = (String) this.captionView.getText();
    float width = this.captionView.getPaint().measureText(displayText);
    // only captions longer than two lines open the detail view
    if (!(width < ((float) (derivedCaptionView.getWidth() * 2)))) {
      // The panel height is 55 px for each view width of text, capped at 350: 900/300 gives 165,
      // while 3000/300 gives 550 and so becomes 350.
      int heightDerived = (int) (55.0f * (((float) width) / ((float) derivedCaptionView.getWidth())));
      int height = 350 < heightDerived ? 350 : heightDerived;
      // If either piece is missing, both are rebuilt and a fresh ScrollView is added to the
      // layout.
      if (this.owner.scrollView == null || this.detailText == null) {
        this.owner.scrollView = new ScrollView(this.owner.popupView.getContext());
        this.owner.scrollView.setBackgroundColor(this.owner.popupView.backgroundColor);
        this.owner.scrollView.setTag(new Integer(0));
        this.detailText = new TextView(this.owner.popupView.getContext());
        this.detailText.setTextSize(18.0f);
        this.detailText.setTextColor(this.owner.popupView.textColor);
        this.detailText.setTag(new Integer(2));
        this.detailText.setBackgroundColor(this.owner.popupView.backgroundColor);
        this.detailText.setText(((TextView) derivedCaptionView).getText());
        this.detailText.setGravity(Gravity.CENTER);
        this.owner.scrollView.addView(this.detailText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams captionlp = new RelativeLayout.LayoutParams(-1, height);
        captionlp.alignWithParent = true;
        captionlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.layout.addView(this.owner.scrollView, captionlp);
        this.detailText.setOnClickListener(new View.OnClickListener() {
          public final void onClick(View v) {
            PopupView$MediaCaptionClickListener.this.owner.scrollView.setVisibility(View.GONE);
          }
        });
        return;
      }
      // On the reuse path the panel may have been hidden by a tap or by the adapter, so it is
      // shown again with the new height.
      this.detailText.setText(((TextView) derivedCaptionView).getText());
      this.owner.scrollView.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams captionlp2 = new RelativeLayout.LayoutParams(-1, height);
      captionlp2.alignWithParent = true;
      captionlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      this.owner.scrollView.setLayoutParams(captionlp2);
      this.owner.scrollView.invalidate();
      this.layout.requestLayout();
    }
  }
}
