/*
 * This dialog button unchecks the activity's sign-in toggle, which has the same effect as
 * SignInCancelUncheckListener on cancel.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.widget.ToggleButton;

final class SignInNegativeClickListener implements DialogInterface.OnClickListener {

	private FindMapActivity activity;
	
	SignInNegativeClickListener(FindMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((ToggleButton)activity.findViewById(R.id.signInButton)).setChecked(false);
	}

}
