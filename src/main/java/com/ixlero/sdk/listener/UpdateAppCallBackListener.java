/*
 * One-method callback; PPSUpdateManager passes taskId 0 with an Integer result.
 */
package com.ixlero.sdk.listener;

/**
 * Receives the result of an asynchronous task, such as the app version check.
 */
public interface UpdateAppCallBackListener<T> {

	void asynCallBack(int taskId, T data);
}
