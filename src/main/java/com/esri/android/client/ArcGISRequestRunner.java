/*
 * Runs an HTTP request on a new RequestThread, which gets the activity, the request, a Handler
 * made on the caller's thread and the callback wrapped in a ResponseRunnable.
 */
package com.esri.android.client;

import android.os.Handler;

import org.apache.http.client.methods.HttpUriRequest;

public final class ArcGISRequestRunner {

    private ArcGISAccountActivity activity;

    public ArcGISRequestRunner(ArcGISAccountActivity activity) {
        this.activity = activity;
    }

    public final void executeRequest(HttpUriRequest request, ResponseHandler callback) {
        ArcGISAccountActivity activity = this.activity;
        // new Handler() binds to the current thread's Looper, so executeRequest must be called
        // from a thread that has one.
        Handler handler = new Handler();
        ArcGISAccountActivity activity2 = this.activity;
        ResponseRunnable responseRunnable = new ResponseRunnable(callback);
        new RequestThread(activity, request, handler, responseRunnable).start();
    }
}
