package com.esri.android.client;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one request off the UI thread and posts the response (null when the request failed) to
 * the handler through the runnable.
 */
final class RequestThread extends Thread {

	private ArcGISAccountActivity activity;
	private HttpUriRequest request;
	private Handler handler;
	private ResponseRunnable runnable;

	RequestThread(ArcGISAccountActivity activity, HttpUriRequest request, Handler handler,
			ResponseRunnable runnable) {
		this.activity = activity;
		this.request = request;
		this.handler = handler;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		HttpResponse response = null;
		try {
			response = new DefaultHttpClient().execute(request);
		} catch (IOException e) {
			Log.e("ArcGISAccountActivity", "request to " + request.getURI() + " failed", e);
		}
		runnable.setResponse(response);
		handler.post(runnable);
	}
}
