/*
 * Pairs a response code with a message. Success means exactly code 0, and every other code,
 * negative or positive, is a failure.
 */
package com.ixlero.sdk.google.billing;

/**
 * The outcome of a billing call: the service's response code (0 success, 1 cancelled by the user,
 * 3 billing unavailable, 4 item unavailable, 5 developer error, 6 error, 7 item owned, 8 item not
 * owned) or the helper's own (-1001 and below), and a message.
 */
public class PPSGameIabResult {

	/**
	 * Package-visible and without a getter, so outside the package only isSuccess, isFailure and
	 * toString expose it.
	 */
	int mResponse;
	private String mMessage;

	public PPSGameIabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
