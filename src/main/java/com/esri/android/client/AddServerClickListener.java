/*
 * Starts a search on the server list activity with the first view in its array, the same call
 * SearchEditorActionListener makes from the keyboard.
 */
package com.esri.android.client;

import android.view.View;

final class AddServerClickListener implements View.OnClickListener {

    private ArcGISServerListActivity activity;
    private View[] views;

    AddServerClickListener(ArcGISServerListActivity activity, View[] views) {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public final void onClick(View v) {
        ArcGISServerListActivity.onSearch(this.activity, this.views[0]);
    }
}
