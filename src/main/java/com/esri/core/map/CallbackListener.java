package com.esri.core.map;

/**
 * Receives the result of an asynchronous operation, or the error that ended it.
 */
public interface CallbackListener<T> {

	public void onCallback(T result);

	public void onError(Throwable e);

}
