/*
 * Keeps a button enabled only while the watched text is non-empty. The check runs after each edit,
 * and the other two callbacks do nothing.
 */
package com.esri.android.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class ButtonEnableTextWatcher implements TextWatcher {

    private Button button;

    ButtonEnableTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Deleting the last character brings the length to 0 and disables the button again.
        this.button.setEnabled(s.length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
