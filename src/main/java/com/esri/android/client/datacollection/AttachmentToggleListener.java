/*
 * Handles the attachment toggle. On first use it binds the feature adapter's gallery adapter; on
 * later uses it refreshes it. It then shows or hides the gallery to match the button and rebuilds
 * the on or off label from the gallery's item count.
 */
package com.esri.android.client.datacollection;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ToggleButton;

import com.esri.android.client.R;

/**
 * Listener for the attachment gallery toggle; ensures that a gallery adapter exists and is up to
 * date, and synchronizes the toggle button's state with the gallery's visibility.
 * 
 */
final class AttachmentToggleListener implements CompoundButton.OnCheckedChangeListener {

  private FeatureAttributeAdapter adapter;
  private Gallery gallery;
  private ToggleButton toggleButton;

  AttachmentToggleListener(FeatureAttributeAdapter fieldAdapter,
      Gallery gallery, ToggleButton button) {
    this.adapter = fieldAdapter;
    this.gallery = gallery;
    this.toggleButton = button;
  }

  @Override
  public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

    if (gallery.getAdapter() == null) {
      gallery.setAdapter(adapter.attachmentAdapter);
    } else {
      adapter.attachmentAdapter.notifyDataSetChanged();
    }

    gallery.setVisibility(toggleButton.isChecked() ? View.VISIBLE
        : View.GONE);
    gallery.setSelection(0, true);

    // Outside REVIEW mode one item is subtracted. For example, 4 gallery items in EDIT_EXISTING
    // give a count of 3, and 1 item gives 0, which shows the no-attachments text.
    final int count = adapter.attachmentAdapter.getCount()
        - (adapter.getMode() == EditMode.REVIEW ? 0 : 1);
    String toggleLabel;

    if (count == 0) {

      toggleLabel = adapter.context.getResources().getString(R.string.no_attachments);

    } else {

      toggleLabel = adapter.context.getResources().getString(R.string.attachments) + " ("
          + count + ")";

    }

    // Only the label for the new state is updated. Outside REVIEW mode the on label never shows a
    // count.
    if (isChecked) {

      if (adapter.getMode() == EditMode.REVIEW) {
        toggleButton.setTextOn(toggleLabel);
      } else {
        toggleButton.setTextOn(adapter.context.getResources().getString(R.string.attachments));
      }

    } else {

      toggleButton.setTextOff(toggleLabel);
    }

  }
}
