/*
 * Parses one entry of the service's details list into id, price, title and description, tagged
 * with the item type that IabHelper queried; Inventory keys it by that id.
 */
package com.melravo.androidbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the billing service lists them in JSON.
 */
public class SkuDetails {
	private final String type;
	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	public SkuDetails(String itemType, String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		type = itemType;
		// Absent keys read as empty strings, so only malformed JSON makes the constructor throw.
		sku = details.optString("productId");
		price = details.optString("price");
		title = details.optString("title");
		description = details.optString("description");
	}

	public String getType() {
		return type;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
