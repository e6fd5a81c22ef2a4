/*
 * Checks the settings screen: its clear-history entry is enabled only while recent searches exist.
 * Confirming its dialog empties the history, shows a toast and disables the entry again. The about
 * entry opens a dialog that shows the app version and closes from its title button. tapPreference
 * clicks the row at a position and then idles, so dialogs and toasts are posted before the checks.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.await;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.savedSearches;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.SearchRecentSuggestions;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApptestServersSupport.PlatformDialogs.class)
public class SettingsActivityTest {

	/**
	 * The position serves as both the child index and the item id, so it matches the adapter only
	 * while rows are laid out from the top.
	 */
	private static void tapPreference(SettingsActivity activity, int position) {
		ListView list = activity.getListView();
		// Clicks the visible row at that index.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	@Test
	public void clearingTheSearchHistoryEmptiesItAndDisablesTheEntry() throws Exception {
		// Seeds one recent query through the same provider authority and mode the search screen
		// uses.
		new SearchRecentSuggestions(app(), SearchBingRecentSuggestionsProvider.AUTHORITY, SearchBingRecentSuggestionsProvider.MODE)
				.saveRecentQuery("Redlands, CA", null);
		// Waits, because the save can finish after the call returns.
		assertTrue(await(savedSearches(1)));
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		// The entry's enabled state is read from the activity's field once the activity is set up.
		assertTrue(activity.clearHistoryPreference.isEnabled());

		// Row 0 is the clear-history entry; row 1 is about.
		tapPreference(activity, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("Clear all search history?"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Search history cleared", ShadowToast.getTextOfLatestToast());
		// The history is checked once, right away, since the clear has already run on the main
		// looper.
		assertTrue(savedSearches(0).call());
		assertFalse(activity.clearHistoryPreference.isEnabled());
	}

	@Test
	public void withNoHistoryTheClearEntryIsDisabled() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(activity.clearHistoryPreference.isEnabled());
	}

	@Test
	public void aboutShowsTheAppVersionAndItsTitleClosesIt() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		tapPreference(activity, 1);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The first text found inside the appVersion view.
		assertEquals("Version 1.0 (1)", texts(about.findViewById(R.id.appVersion)).get(0));
		// The title button dismisses the about dialog.
		about.findViewById(R.id.ArcGIS_button).performClick();
		assertFalse(about.isShowing());
	}
}
