/*
 * Filters text typed into a NumberPicker. When displayedValues is set, an edit is kept only if the
 * resulting text is a case-insensitive prefix of some displayed value. Otherwise the picker's
 * numberInputFilter decides.
 */
package com.esri.android.client.datacollection;

import android.text.InputFilter;
import android.text.Spanned;

final class PickerInputFilter implements InputFilter {

  private NumberPicker picker;

  PickerInputFilter(NumberPicker picker2) {
    this(picker2, (byte) 0);
  }

  private PickerInputFilter(NumberPicker picker3, byte b) {
    this.picker = picker3;
  }

  @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
      int dend) {

    if (picker.displayedValues != null) {
      String result = String.valueOf(source.subSequence(start, end));
      // Builds the whole text as it would read after the edit. For example, dest "ap" with "r"
      // inserted at 2 gives "apr", which passes if a value such as "April" exists.
      String resultLowerCase = String.valueOf(
          "" + dest.subSequence(0, dstart) + result
              + dest.subSequence(dend, dest.length())).toLowerCase();
      String[] values = picker.displayedValues;
      for (String s : values) {
        if (s.toLowerCase().startsWith(resultLowerCase)) {
          return result;
        }
      }

      // Returning an empty string rejects the inserted text.
      return "";
    }

    return picker.numberInputFilter.filter(source, start, end, dest, dstart, dend);
  }
}
