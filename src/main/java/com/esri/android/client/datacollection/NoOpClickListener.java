/*
 * Does nothing on click; setting it makes the edit toolbar clickable, so taps on it are consumed
 * rather than passed through.
 */
package com.esri.android.client.datacollection;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

  @Override
  public void onClick(final View v) {
  }
}
