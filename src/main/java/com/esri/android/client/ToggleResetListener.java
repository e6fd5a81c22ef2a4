package com.esri.android.client;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

// resets the toggle button when dismissed
final class ToggleResetListener implements PopupWindow.OnDismissListener {

	// the anchor view for the popup window
	private View anchorView = null;
	
	/**
	 * The anchor must be a ToggleButton; the cast in onDismiss throws ClassCastException for any
	 * other view.
	 */
	ToggleResetListener(View anchor) {
		anchorView = anchor;
	}
	
	@Override
	public final void onDismiss() {
		ToggleButton abutton = (ToggleButton) anchorView;
		abutton.setChecked(false);
	}

}
