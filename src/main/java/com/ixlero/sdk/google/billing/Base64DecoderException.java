/*
 * A checked exception whose message is taken from android.util.Base64's failure; Base64.decode
 * raises it.
 */
package com.ixlero.sdk.google.billing;

/**
 * A text that is not Base64.
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
