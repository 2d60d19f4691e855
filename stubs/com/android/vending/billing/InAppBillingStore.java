/*
 * Stand-in for Google Play's in-app billing service (version 3), the billing host, which is not
 * rebuilt here. It answers as a store where nothing is paid: billing is supported for in-app items
 * and subscriptions; item details come from catalogue.json beside this file, and ids not in it are
 * left out; nothing is owned; a buy intent opens PurchaseScreen, which ends cancelled; consuming
 * an item that is not owned answers ITEM_NOT_OWNED. Only a test's own call to addPurchase gives it
 * an owned purchase. The host binds it for BIND_ACTION in PACKAGE.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppBillingStore extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	static final int USER_CANCELED = 1;
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private final List<JSONObject> catalogue = new ArrayList<JSONObject>();
	/** Owned purchases, each as item type, purchase data and signature. */
	private final List<String[]> owned = new ArrayList<String[]>();

	public InAppBillingStore(Context context) {
		this.context = context;
		try (InputStream in = InAppBillingStore.class.getResourceAsStream("catalogue.json")) {
			JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int index = 0; index < items.length(); ++index) {
				catalogue.add(items.getJSONObject(index));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("catalogue.json is unreadable", e);
		}
	}

	/** A test's own call: the store then holds this purchase as owned, signature as given. */
	public synchronized void addPurchase(String type, String purchaseData, String signature) {
		owned.add(new String[] {type, purchaseData, signature});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids == null) {
			return answer(DEVELOPER_ERROR);
		}
		ArrayList<String> details = new ArrayList<String>();
		for (JSONObject item : catalogue) {
			if (ids.contains(item.optString("productId")) && item.optString("type").equals(type)) {
				details.add(item.toString());
			}
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		for (JSONObject item : catalogue) {
			if (item.optString("productId").equals(sku) && item.optString("type").equals(type)) {
				Intent screen = new Intent(context, PurchaseScreen.class).putExtra("sku", sku);
				Bundle answer = answer(OK);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		}
		return answer(ITEM_UNAVAILABLE);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned) {
			if (purchase[0].equals(type)) {
				skus.add(field(purchase[1], "productId"));
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> purchases = owned.iterator(); purchases.hasNext(); ) {
			String[] purchase = purchases.next();
			if (purchase[0].equals("inapp") && field(purchase[1], "purchaseToken").equals(purchaseToken)) {
				purchases.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name);
		} catch (JSONException e) {
			return "";
		}
	}
}
