package com.ixlero.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The signatures of requests.
 */
public class SimpleCrypto {

	/** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
	public static String toMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
