package com.esri.android.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/* Enables a button only when the edited text and the specified EditText
 * both have at least one character entered. */
final class EnableButtonWhenFilledWatcher implements TextWatcher {
	
	private Button button;
	private EditText editText;
	
	EnableButtonWhenFilledWatcher(Button b, EditText e) {
		button = b;
		editText = e;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// s is the text of the field this watcher is attached to, and editText is the other field.
		// The button stays enabled only while both are non-empty.
		if (s.length() > 0 && editText.getText().length() > 0) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {	
	}
}
