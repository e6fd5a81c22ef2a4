package com.esri.android.client.datacollection;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Whole-number picker between a minimum and a maximum: a "+" button, the value as editable text
 * and a "-" button. A tap steps by one, holding a button repeats the step, stepping past either
 * end wraps to the other.
 */
final class NumberPicker extends LinearLayout implements View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener, View.OnFocusChangeListener {

  static final char[] ACCEPTED_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

  String[] displayedValues;

  final PickerKeyListener numberInputFilter = new PickerKeyListener(this);

  final Handler handler = new Handler();

  long repeatDelay = 300;

  boolean incrementing;

  boolean decrementing;

  int minValue;

  int maxValue;

  int current;

  private final Button incrementButton;

  private final Button decrementButton;

  private final EditText text;

  NumberPicker(final Context context, final int min, final int max, final int value) {
    super(context);
    setOrientation(VERTICAL);
    minValue = min;
    maxValue = max;
    incrementButton = new Button(context);
    incrementButton.setText("+");
    decrementButton = new Button(context);
    decrementButton.setText("-");
    text = new EditText(context);
    text.setFilters(new InputFilter[] { new PickerInputFilter(this) });
    text.setKeyListener(numberInputFilter);
    text.setOnFocusChangeListener(this);
    for (Button button : new Button[] { incrementButton, decrementButton }) {
      button.setOnClickListener(this);
      button.setOnLongClickListener(this);
      button.setOnTouchListener(this);
    }
    addView(incrementButton);
    addView(text);
    addView(decrementButton);
    changeCurrent(value);
  }

  /**
   * Returns the value the given text stands for: the first displayed value it starts, else its
   * number, else the minimum.
   */
  int positionOf(final String value) {
    if (displayedValues != null) {
      for (int i = 0; i < displayedValues.length; i++) {
        if (displayedValues[i].toLowerCase().startsWith(value.toLowerCase())) {
          return minValue + i;
        }
      }
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return minValue;
    }
  }

  void changeCurrent(int value) {
    if (value > maxValue) {
      value = minValue;
    } else if (value < minValue) {
      value = maxValue;
    }
    current = value;
    text.setText(displayedValues == null ? String.valueOf(value)
        : displayedValues[value - minValue]);
    text.setSelection(text.getText().length());
  }

  /**
   * Takes the typed text as the value when it lies in range; otherwise shows the value again.
   */
  int getCurrent() {
    int value = positionOf(text.getText().toString());
    changeCurrent(value >= minValue && value <= maxValue ? value : current);
    return current;
  }

  @Override
  public void onClick(final View v) {
    getCurrent();
    changeCurrent(v == incrementButton ? current + 1 : current - 1);
  }

  @Override
  public boolean onLongClick(final View v) {
    getCurrent();
    incrementing = v == incrementButton;
    decrementing = !incrementing;
    handler.post(new AutoRepeater(this));
    return true;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      incrementing = false;
      decrementing = false;
    }
    return false;
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    if (!hasFocus) {
      getCurrent();
    }
  }
}
