/*
 * Quick-action click handler for one web map. It dismisses the popup first, then calls
 * MapUtils.favoriteAddOrRemove2 with the map's key and the folder and file names given when it was
 * built.
 */
package com.esri.android.client;

import android.view.View;

import com.esri.android.client.webmap.KeyValuePair;

final class WebMapClickListener implements View.OnClickListener {

    private QuickActionPopup host;
    private KeyValuePair webMap;
    private String folderName;
    private String fileName;

    WebMapClickListener(QuickActionPopup host, KeyValuePair webMap, String folderName, String fileName) {
        this.host = host;
        this.webMap = webMap;
        this.folderName = folderName;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(View v) {
        this.host.dismiss();
        MapUtils.favoriteAddOrRemove2(this.webMap.getKey(), this.folderName, this.fileName);
    }
}
