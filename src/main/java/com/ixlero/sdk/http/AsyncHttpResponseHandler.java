/*
 * Delivers one request's events to callbacks on a fixed thread. sendStart and sendResponse may be
 * called from any thread; each posts a Runnable to the handler built in the constructor. The
 * posted code checks the request's cancelled flag before calling back. handleResponse picks
 * onSuccess or onFailure, and subclasses override it to parse the body.
 */
package com.ixlero.sdk.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Hears one request. Callbacks run on the looper of the thread that created the handler, or on the
 * main looper when that thread has none.
 */
public class AsyncHttpResponseHandler {

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		// Looper.myLooper() is null on a plain background thread, so a handler made there delivers
		// on the main thread.
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	/**
	 * Called on the handler's thread with the reply: error is null for a 2xx status.
	 */
	protected void handleResponse(int statusCode, Header[] headers, String content, Throwable error) {
		if (error != null) {
			onFailure(error);
		} else {
			onSuccess(content);
		}
	}

	void sendStart(final AsyncHttpClient.Request request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!request.cancelled) {
					onStart();
				}
			}
		});
	}

	void sendResponse(final AsyncHttpClient.Request request, final int statusCode, final Header[] headers,
			final String content, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the Runnable runs, not when it is posted, so a cancel in
				// between still drops the reply and onFinish.
				if (!request.cancelled) {
					handleResponse(statusCode, headers, content, error);
					// onFinish follows every delivered reply, whether it succeeded or failed.
					onFinish();
				}
			}
		});
	}
}
