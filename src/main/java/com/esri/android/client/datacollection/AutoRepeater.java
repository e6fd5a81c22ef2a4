/*
 * Steps a NumberPicker's current value up or down while its incrementing or decrementing flag is
 * set, posting itself again on the picker's handler after repeatDelay each time.
 */
package com.esri.android.client.datacollection;

final class AutoRepeater implements Runnable {

  private NumberPicker picker;

  AutoRepeater(NumberPicker numberPickerIn) {
    this.picker = numberPickerIn;
  }

  @Override
  public final void run() {

    // Once both flags are cleared, no new post is made and the repeat stops.
    if (picker.incrementing) {
      picker.changeCurrent(picker.current + 1);
      picker.handler.postDelayed(this, picker.repeatDelay);
    } else if (picker.decrementing) {
      picker.changeCurrent(picker.current - 1);
      picker.handler.postDelayed(this, picker.repeatDelay);
    }

  }
}
