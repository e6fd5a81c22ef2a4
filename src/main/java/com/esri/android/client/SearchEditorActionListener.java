/*
 * Runs the server search when the editor action id is 6, passing the first view in its array. The
 * search result tells the TextView whether the action was consumed.
 */
package com.esri.android.client;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private ArcGISServerListActivity activity;
    private View[] views;

    SearchEditorActionListener(ArcGISServerListActivity activity, View[] views) {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action id returns false, so the default handling goes ahead.
        return actionId == 6 ? ArcGISServerListActivity.onSearch(this.activity, this.views[0]) : false;
    }
}
