/*
 * Parses the service's purchase JSON once, at construction, and keeps the raw text, the signature
 * and the productId, developerPayload and purchaseToken it reads. A missing key gives an empty
 * string through optString; only malformed JSON throws.
 */
package com.ixlero.sdk.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and signature.
 */
public class PPSGamePurchase {

	private String originalJson;
	private String signature;
	private String sku;
	private String developerPayload;
	private String token;

	PPSGamePurchase(String json, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(json);
		// The exact text is kept because the signature covers these bytes; re-serializing the
		// parsed object could give different bytes.
		originalJson = json;
		this.signature = signature;
		sku = purchase.optString("productId");
		developerPayload = purchase.optString("developerPayload");
		token = purchase.optString("purchaseToken");
	}

	/**
	 * Package-private; the helper uses the sku to key the inventory and the token to consume.
	 */
	String getSku() {
		return sku;
	}

	String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
