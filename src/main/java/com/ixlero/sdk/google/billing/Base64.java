/*
 * Decodes with Android's Base64 in DEFAULT mode and turns its IllegalArgumentException into a
 * checked Base64DecoderException with the same message.
 */
package com.ixlero.sdk.google.billing;

/**
 * Base64 decoding that reports a bad text with a checked exception.
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
