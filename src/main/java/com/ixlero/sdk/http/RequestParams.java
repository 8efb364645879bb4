/*
 * Collects key/value pairs and renders them as a form-encoded string in toString, in insertion
 * order.
 */
package com.ixlero.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent URL-encoded in the order they were put. A null value is left out.
 */
public class RequestParams {

	/**
	 * Putting an existing key again replaces its value but keeps the key's first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key is dropped as well as a null value, and an empty string is kept.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (result.length() > 0) {
					result.append('&');
				}
				// URLEncoder uses form encoding. For example, put("name", "a b") and put("x",
				// "1&2") give name=a+b&x=1%262.
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}
}
