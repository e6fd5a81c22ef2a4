/*
 * Cancelling the dialog sets the activity's sign-in toggle to unchecked, the opposite of
 * SignInCancelListener.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class SignInCancelUncheckListener implements DialogInterface.OnCancelListener {

	private FindMapActivity activity;
	
	SignInCancelUncheckListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		((ToggleButton)activity.findViewById(R.id.signInButton)).setChecked(false);
	}

}
