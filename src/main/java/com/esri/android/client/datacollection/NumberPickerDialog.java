package com.esri.android.client.datacollection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.esri.android.client.R;

/**
 * Dialog with a {@link NumberPicker} for a field with a range domain. OK stores the picked number
 * in the attribute item of the selected row of the attribute dialog.
 */
final class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

  private ElementHolder holder;

  private NumberPicker picker;

  NumberPickerDialog(final Context context, final ElementHolder listener, final int current,
      final int min, final int max) {
    super(context);
    holder = listener;
    picker = new NumberPicker(context, min, max, current);
    setView(picker);
    setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
    setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    if (which == BUTTON_POSITIVE) {
      EditController controller = holder.element;
      FeatureAttributeAdapter adapter = (FeatureAttributeAdapter) controller.attributeDialog
          .getAdapter();
      // Row positions count the location and attachment rows before the attributes.
      AttributeItem item = (AttributeItem) adapter.getItem(adapter.getSelectionIndex() + 2);
      item.value = Integer.valueOf(picker.getCurrent());
      item.changed = true;
      controller.attributeDialog.refreshAdapter();
      controller.attributeDialog.markModified();
    }
  }
}
