/*
 * Copies the date and time chosen in the controller's picker dialog into the selected attribute
 * item as epoch milliseconds. It then refreshes the attribute dialog, flags it as modified and
 * closes the picker.
 */
package com.esri.android.client.datacollection;

import android.view.View;

import java.util.Date;

final class DateTimeConfirmListener implements View.OnClickListener {

  private EditController controller;

  DateTimeConfirmListener(final EditController theController) {
    controller = theController;
  }

  @Override
  public void onClick(final View v) {
    Date date = new Date();
    // Date.setYear takes years since 1900, so a picker year Y is stored as Y - 1900. Picker months
    // are zero-based like Date's, so they pass through unchanged.
    date.setYear(controller.dateTimeDialog.getDatePicker().getYear() - 1900);
    date.setMonth(controller.dateTimeDialog.getDatePicker().getMonth());
    date.setDate(controller.dateTimeDialog.getDatePicker().getDayOfMonth());
    date.setHours(controller.dateTimeDialog.getTimePicker()
        .getCurrentHour().intValue());
    date.setMinutes(controller.dateTimeDialog.getTimePicker()
        .getCurrentMinute().intValue());
    date.setSeconds(0);

    // The edited item sits two adapter positions past the selection index, the same offset
    // createDialog uses when it seeds the number picker.
    int selectionIndex = ((FeatureAttributeAdapter) controller.attributeDialog
        .getAdapter()).getSelectionIndex();
    ((AttributeItem) ((FeatureAttributeAdapter) controller.attributeDialog
        .getAdapter()).getItem(selectionIndex + 2)).value = date.getTime();
    controller.attributeDialog.refreshAdapter();
    controller.attributeDialog.markModified();
    controller.activity.dismissDialog(4);
  }
}
