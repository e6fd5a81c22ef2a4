/*
 * Recent-query suggestion store; AUTHORITY and MODE are the values SearchBingActivity passes when
 * it saves a query.
 */
package com.esri.android.client;

import android.content.SearchRecentSuggestionsProvider;

public class SearchBingRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY = "com.esri.android.client.SearchBingRecentSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchBingRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
