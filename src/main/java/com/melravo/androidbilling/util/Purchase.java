/*
 * Parses one purchase data JSON string into fields and keeps the raw string and its signature
 * alongside. IabHelper builds one only after the signature verifies, and consume later reads its
 * type, id and token.
 */
package com.melravo.androidbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, from the purchase data JSON the billing service signed, with that signature.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final long purchaseTime;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Malformed JSON throws here, before any field is set; IabHelper maps that failure to a
		// bad-response result.
		JSONObject info = new JSONObject(jsonPurchaseInfo);
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// optString and optLong give "" and 0 for absent keys, so these getters never return null
		// and a missing token shows as empty.
		orderId = info.optString("orderId");
		sku = info.optString("productId");
		purchaseTime = info.optLong("purchaseTime");
		developerPayload = info.optString("developerPayload");
		token = info.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
