/*
 * Collects what IabHelper's queries add, in insertion order and keyed by item id; a later entry
 * for an id replaces the earlier one, and only this package can add.
 */
package com.melravo.androidbilling.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: item details and owned purchases, by item id.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/** The purchase of the item, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<SkuDetails> getAllSkuDetails() {
		// Each call returns a new list, so callers can change it without touching the maps.
		return new ArrayList<SkuDetails>(skuDetails.values());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
