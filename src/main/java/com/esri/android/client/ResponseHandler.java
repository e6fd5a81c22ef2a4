/*
 * Callback that ArcGISRequestRunner wraps in a ResponseRunnable to receive an HttpResponse.
 */
package com.esri.android.client;

import org.apache.http.HttpResponse;

public interface ResponseHandler {

    void handleResponse(HttpResponse httpResponse);
}
