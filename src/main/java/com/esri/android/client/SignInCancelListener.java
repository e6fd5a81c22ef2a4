/*
 * Cancelling the dialog sets the activity's sign-in toggle to checked; SignInCancelUncheckListener
 * is the variant that unchecks it.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class SignInCancelListener implements DialogInterface.OnCancelListener {

	private FindMapActivity activity;
	
	SignInCancelListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		((ToggleButton)activity.findViewById(R.id.signInButton)).setChecked(true);
	}

}
