package com.esri.core.tasks;

/**
 * Receives the outcome of a {@link Task}. The status is 1 on success, 0 when cancelled and -1 on
 * error.
 */
public interface TaskListener<T> {

	public void onCompletion(short status, T result);

	public void onError(Throwable e);

}
