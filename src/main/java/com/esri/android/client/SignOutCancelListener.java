/*
 * Cancelling this dialog unchecks the activity's sign-in toggle, the same action
 * SignInCancelUncheckListener performs.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class SignOutCancelListener implements DialogInterface.OnCancelListener {

	private FindMapActivity activity;
	
	SignOutCancelListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		((ToggleButton)activity.findViewById(R.id.signInButton)).setChecked(false);
	}

}
