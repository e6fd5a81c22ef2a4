/*
 * When the user confirms, this wipes the recent-search suggestions kept by the named suggestions
 * provider and shows a short toast. It then closes the dialog and enables the owner's
 * clear-history preference only if some history still remains.
 */
package com.esri.android.client;

import android.content.DialogInterface;
import android.provider.SearchRecentSuggestions;
import android.widget.Toast;

/**
 * Clears the search history after the user confirmed it.
 * 
 */
final class ClearHistoryConfirmListener implements
		DialogInterface.OnClickListener {
	private ClearHistoryPreferenceListener owner;

	ClearHistoryConfirmListener(ClearHistoryPreferenceListener owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				owner.activity.context,
				"com.esri.android.client.SearchBingRecentSuggestionsProvider",
				1);
		suggestions.clearHistory();
		Toast.makeText(owner.activity.context,
				owner.activity.getResources().getString(
						R.string.search_history_cleared), Toast.LENGTH_SHORT)
				.show();
		dialog.dismiss();
		// This runs after clearHistory, so the preference is normally disabled here; it stays
		// enabled only when isSearchHistoryEmpty still reports false.
		owner.activity.clearHistoryPreference
				.setEnabled(!owner.activity.isSearchHistoryEmpty());
	}
}
