package com.esri.android.client.datacollection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.esri.android.client.R;

import java.util.Calendar;

/**
 * Provides the collection of date widgets.
 */
public final class DateTimePickerDialog extends Dialog {

  private View.OnClickListener cancelListener;
  private Button cancelButton;
  private Button okButton;
  private View.OnClickListener okListener;
  private DatePicker datePicker;
  private TimePicker timePicker;

  public DateTimePickerDialog(Context context) {
    super(context);
  }

  /**
   * Returns the date widget.
   */
  public DatePicker getDatePicker() {
    // Null until onCreate has run; the same holds for getTimePicker.
    return datePicker;
  }

  /**
   * Sets the listener to be invoked when the user selects 'OK' to accept a selected date/time.
   */
  public void setOkListener(View.OnClickListener okListener) {
    this.okListener = okListener;
  }

  /**
   * Sets the current date/time shown in the picker.
   */
  public void setDateTime(Long currentTimeInMillis) {
    // Needs the pickers from onCreate, so call it after the dialog is shown. A null argument
    // throws NullPointerException on unboxing. Uses the default time zone; Calendar and DatePicker
    // both count months from 0, so MONTH passes through unchanged.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(currentTimeInMillis);
    datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH), null);
    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
  }

  /**
   * Returns the time widget.
   */
  public TimePicker getTimePicker() {
    return timePicker;
  }

  /**
   * Sets the listener to be invoked when the user selects 'Cancel' to discard a selected date/time.
   */
  public void setCancelListener(View.OnClickListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater mInflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = mInflater.inflate(R.layout.datetimepicker, null);
    setContentView(view);
    datePicker = (DatePicker) view.findViewById(R.id.datePicker1);
    timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
    okButton = (Button) view.findViewById(R.id.datetimepicker_ok);
    cancelButton = (Button) view.findViewById(R.id.datetimepicker_cancel);
    // Binds whatever listeners were stored; setOkListener and setCancelListener must be called
    // before this.
    okButton.setOnClickListener(okListener);
    cancelButton.setOnClickListener(cancelListener);
  }
}
