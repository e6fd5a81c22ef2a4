/*
 * Text watcher that enables a button only while both the watched field and a second EditText hold
 * at least one character, checked again after each edit of the watched field.
 */
package com.esri.android.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class CredentialsFilledWatcher implements TextWatcher {

  private Button button;
  private EditText editText;
  
  CredentialsFilledWatcher(Button button, EditText editText) {
    this.button = button;
    this.editText = editText;
  }
  
  @Override
  public final void afterTextChanged(Editable s) {
    // Only edits to the watched field run this check. For example, clearing the second EditText
    // leaves the button enabled until the watched field changes.
    if (s.length() > 0 && editText.getText().length() > 0) {
      button.setEnabled(true);
    } else {
      button.setEnabled(false);
    }
  }

  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
