/*
 * Loads the WebMap of MapDetailsActivity's static item off the UI thread and lists its layers in
 * the activity's contentsView. doInBackground only fetches the data. onPostExecute, which runs on
 * the UI thread, builds an HTML list of layer titles and links each title whose URL contains
 * "://". A null result, or a map without any layers, shows the map_cannot_open text followed by a
 * period.
 */
package com.esri.android.client;

import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.WebMap;
import com.esri.core.internal.catalog.WebMapLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WebMapLoadTask extends AsyncTask {
    private MapDetailsActivity activity;
    
    WebMapLoadTask(final MapDetailsActivity theActivity) {
       this.activity = theActivity;
    }
    
    /**
     * A missing item and a CatalogException both give null, which onPostExecute shows as the
     * cannot-open message.
     */
    private static Object loadWebMap() {
        WebMap webMap = null;
        if (MapDetailsActivity.item != null) {
            try {
                webMap = (WebMap) MapDetailsActivity.item.getData();
            } catch (CatalogException e) {
                // leave the web map null
            }
        }
        return webMap;
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
        return loadWebMap();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        if (result == null) {
            final StringBuffer msg = new StringBuffer();
            msg.append(this.activity.context.getResources().getString(R.string.map_cannot_open));
            msg.append(".");
            this.activity.contentsView.setText(msg.toString());
        } else {
            final WebMap webmap = (WebMap) result;
            // Names and URLs sit in two parallel lists that are always appended together, so index
            // j refers to the same layer in both.
            final List seqList = new ArrayList();
            final List seqURL = new ArrayList();
            if (webmap.getBaseMap() != null) {
                for (final WebMapLayer baseLayer : webmap.getBaseMap().getBaseMapLayers()) {
                    // Each base map layer is listed under the base map's title, so a base map with
                    // two layers shows that title twice.
                    final String mapName = webmap.getBaseMap().getTitle();
                    final String url = baseLayer.getUrl();
                    seqList.add(mapName);
                    seqURL.add(url);
                } // iterate over base map layers
            } // base map is not null
            if (webmap.getOperationalLayers() != null) {
                for (final WebMapLayer opLayer : webmap.getOperationalLayers()) {
                    final String mapName = opLayer.getTitle();
                    final String url = opLayer.getUrl();
                    seqList.add(mapName);
                    seqURL.add(url);
                } // iterate over all operational layers
            } // operational layer list is not null
            if (!seqList.isEmpty() && !seqURL.isEmpty()) {
                // Reversing both lists puts the last operational layer first and the base map
                // last; base B with layers L1 and L2 gives L2, L1, B.
                Collections.reverse(seqList);
                Collections.reverse(seqURL);
                final StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < seqList.size(); j++) {
                    final String seq = (String) seqList.get(j);
                    final String url = (String) seqURL.get(j);
                    // A layer with a null name is skipped entirely, its URL included.
                    if (seq != null) {
                        // Only a URL containing "://" becomes a link; a null, empty or other URL
                        // leaves the name as plain text.
                        if (url != null && !"".equals(url) && url.contains("://")) {
                            buffer.append("<A HREF=\"").append(url).append("\">").append(seq);
                            buffer.append("</A>");
                        } else {
                            buffer.append(seq);
                        }
                        buffer.append("<BR>");
                    }
                } // iterate over layer names
                // snip off the trailing and redundant break tag
                String service = "";
                // Drops the final <BR>, so "A<BR>B<BR>" becomes "A<BR>B". If every name was null,
                // the buffer is empty and an empty text is shown instead of the cannot-open
                // message.
                if (buffer.length() >= "<BR>".length()) {
                    service = buffer.substring(0, buffer.length() - "<BR>".length());
                }
                this.activity.contentsView.setText(Html.fromHtml(service), TextView.BufferType.SPANNABLE);
                // LinkMovementMethod lets taps on the anchors open their URLs.
                this.activity.contentsView.setMovementMethod(LinkMovementMethod.getInstance());
                this.activity.contentsView.setLongClickable(false);
            } else {
                final StringBuffer msg = new StringBuffer();
                msg.append(this.activity.context.getResources().getString(R.string.map_cannot_open));
                msg.append(".");
                this.activity.contentsView.setText(msg.toString());
            }
        } // webmap is not null
    }
}
