/*
 * Limits key input to NumberPicker.ACCEPTED_CHARS and rejects any edit whose resulting text,
 * mapped through positionOf, lands above the picker's maxValue.
 */
package com.esri.android.client.datacollection;

import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class PickerKeyListener extends NumberKeyListener {

  private NumberPicker picker;

  PickerKeyListener(NumberPicker picker2) {
    this(picker2, (byte) 0);
  }

  private PickerKeyListener(NumberPicker picker3, byte b) {
    picker = picker3;
  }

  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest,
      int dstart, int dend) {

    CharSequence superFilteredResult = super.filter(source, start, end, dest, dstart, dend);
    // A null from the superclass means the input was accepted unchanged, so the raw inserted span
    // is used.
    if (superFilteredResult == null) {
      superFilteredResult = source.subSequence(start, end);
    }

    String result = "" + dest.subSequence(0, dstart) + superFilteredResult
        + dest.subSequence(dend, dest.length());

    // An edit that empties the field is always allowed.
    if ("".equals(result)) {
      return result;
    }

    // Keeps the filtered input only if the full text's position is within maxValue; an empty
    // return drops it.
    return this.picker.positionOf(result) <= this.picker.maxValue ? superFilteredResult : "";
  }

  @Override
  protected final char[] getAcceptedChars() {
    return NumberPicker.ACCEPTED_CHARS;
  }

  @Override
  public final int getInputType() {
    return 2;
  }
}
