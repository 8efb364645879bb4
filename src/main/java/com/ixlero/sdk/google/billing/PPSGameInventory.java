/*
 * Filled by the helper's inventory query through the package-private addPurchase. It keeps one
 * purchase per sku, the last one added wins, and insertion order is kept.
 */
package com.ixlero.sdk.google.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class PPSGameInventory {

	private Map<String, PPSGamePurchase> purchases = new LinkedHashMap<String, PPSGamePurchase>();

	void addPurchase(PPSGamePurchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** Null when the sku is not owned. */
	public PPSGamePurchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<PPSGamePurchase> getAllPurchases() {
		// Returns a copy, so callers can change the list without touching the inventory.
		return new ArrayList<PPSGamePurchase>(purchases.values());
	}
}
