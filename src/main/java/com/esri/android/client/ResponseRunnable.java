/*
 * Carries an HTTP response to a ResponseHandler on whichever thread runs it. setResponse must be
 * called before run, otherwise the handler receives null.
 */
package com.esri.android.client;

import org.apache.http.HttpResponse;

public final class ResponseRunnable implements Runnable {

	private HttpResponse response;
	private ResponseHandler responseHandler;
	
	public ResponseRunnable(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	public final void setResponse(HttpResponse response) {
		this.response = response;
	}

	@Override
	public final void run() {
		responseHandler.handleResponse(response);
	}
}
