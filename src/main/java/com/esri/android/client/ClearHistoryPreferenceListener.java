package com.esri.android.client;

import android.app.AlertDialog;
import android.preference.Preference;

/**
 * Class for handling what to do when the user clicks the preference to clear
 * the search history; asks the user to confirm first.
 * 
 */
final class ClearHistoryPreferenceListener implements
		Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	ClearHistoryPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference p) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setTitle(activity.getResources().getString(
				R.string.clear_search_history));
		builder.setMessage(activity.getResources().getString(
				R.string.are_you_sure_clear_search));
		// Yes clears the history through ClearHistoryConfirmListener, which reaches the activity
		// through this listener. No only dismisses.
		builder.setPositiveButton(R.string.yes,
				new ClearHistoryConfirmListener(this));
		builder.setNegativeButton(R.string.no, new ClearHistoryDeclineListener());
		AlertDialog alert = builder.create();
		alert.show();
		// Returning true marks the preference click as handled.
		return true;
	}
}
