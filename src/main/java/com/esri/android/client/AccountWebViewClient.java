/*
 * Links a web view's page events to the account activity. When a page finishes loading, it waits
 * half a second and then shows the activity's terms buttons. Each link the user follows is handed
 * to an outside viewer instead of loading in place.
 */
package com.esri.android.client;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AccountWebViewClient extends WebViewClient {

    private ArcGISAccountActivity activity;

    AccountWebViewClient(ArcGISAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Sleeps 500 ms on the calling thread. The finally block still shows the buttons if the
        // sleep is interrupted, and the null check covers an activity whose buttons are not set
        // yet.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (this.activity.tosButtons != null) {
                this.activity.tosButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.activity.startActivity(intent);
        // Returning true tells the web view the URL is handled, so the page it shows stays
        // unchanged.
        return true;
    }
}
