/*
 * Hashes text, taken as UTF-8 bytes, into lowercase hex.
 */
package com.ixlero.sdk.slidebar.util;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制。
 */
public class MD5 {

	public static String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so byte -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 exist on every Java platform; this only satisfies the checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}
}
