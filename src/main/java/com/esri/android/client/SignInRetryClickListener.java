/*
 * This dialog button sets the activity's sign-in toggle back to checked, matching what
 * SignInCancelListener does on cancel.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class SignInRetryClickListener implements DialogInterface.OnClickListener {

	private FindMapActivity activity;
	
	SignInRetryClickListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int button) {
		((ToggleButton)activity.findViewById(R.id.signInButton)).setChecked(true);
	}

}
