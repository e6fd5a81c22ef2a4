/*
 * Recent-query suggestion store; AUTHORITY and MODE are the values SearchMapActivity passes
 * whenever it saves a query.
 */
package com.esri.android.client;

import android.content.SearchRecentSuggestionsProvider;

public class SearchMapRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY = "com.esri.android.client.SearchMapRecentSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchMapRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
