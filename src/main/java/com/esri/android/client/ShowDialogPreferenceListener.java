package com.esri.android.client;

import android.preference.Preference;

/**
 * Class for handling what to do when the user clicks the preference; shows
 * the settings dialog with id 0.
 */
final class ShowDialogPreferenceListener implements
		Preference.OnPreferenceClickListener {
	private SettingsActivity activity;

	ShowDialogPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference p) {
		// Id 0 must match the dialog the activity builds for that id in onCreateDialog.
		activity.showDialog(0);
		return true;
	}
}
