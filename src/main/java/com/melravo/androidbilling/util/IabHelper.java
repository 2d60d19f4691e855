/*
 * Drives a billing session against the Play billing service over AIDL. startSetup binds and
 * records whether in-app items and subscriptions are supported, and every later call goes through
 * the bound service. Each call reads that service reference once and fails with a
 * billing-unavailable code when it is null, which is the case before setup, after a disconnect and
 * after dispose. A purchase spans two calls: launchPurchaseFlow stores the request code, item type
 * and listener, and the host activity must pass its result to handleActivityResult. Every
 * purchase, whether just bought or listed as owned, is kept only if verifyPurchase accepts its
 * signature.
 */
package com.melravo.androidbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's in-app billing service, API version 3: binds to it, checks support for
 * in-app items and subscriptions, reads item details and owned purchases, runs the buy intent and
 * consumes by token. Each purchase must carry a SHA1withRSA signature of its purchase data that
 * verifies with the app's Base64 public key; one that does not is not owned.
 */
public class IabHelper {
	/**
	 * Package-visible so IabResult can compare against it; 0 means success throughout.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes are the helper's own failures, kept apart from the service's non-negative
	 * response codes.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_MISSING_TOKEN = -1007;
	private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	private static final int API_VERSION = 3;
	/**
	 * These item types are sent to the service and stored on each Purchase, and consume and the
	 * subscription checks compare against them.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * This holds the application context, not the caller's, so no Activity is kept alive; dispose
	 * sets it to null.
	 */
	private Context context;
	private final String packageName;
	private final String base64PublicKey;
	/**
	 * It is bound to the main looper so async inventory results reach their listener on the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private String debugTag = "IabHelper";

	private ServiceConnection serviceConnection;
	/**
	 * It is volatile because the connection callback and the inventory thread touch it on
	 * different threads; null means unusable.
	 */
	private volatile IInAppBillingService service;
	private boolean subscriptionsSupported;

	/**
	 * These three fields hold the one pending purchase. A new launch overwrites them, and
	 * handleActivityResult clears the listener so each result is delivered once.
	 */
	private int purchaseRequestCode;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		packageName = context.getPackageName();
		this.base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLogging = enable;
		debugTag = tag;
	}

	/** Binds to the billing service; the listener hears on the main thread whether it can bill. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A null binder yields a null interface here, and that case is treated as billing
				// unavailable.
				IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					int response = connected == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: connected.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Billing v3 is not supported.");
					} else {
						// Subscription support is a separate query; a failure there does not fail
						// setup and only leaves the flag false.
						subscriptionsSupported = connected.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
								== BILLING_RESPONSE_RESULT_OK;
						// The service is published only after both checks, so no caller can see it
						// before subscriptionsSupported is set.
						service = connected;
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
				}
				logDebug("Setup: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect every call fails as not set up, while the connection object
				// is kept so dispose can still unbind.
				service = null;
			}
		};
		// setPackage makes the intent explicit, naming the app that must provide the service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A false return means nothing was bound, so the listener is told at once on the caller's
		// thread and dispose has nothing to unbind.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinds only while a connection exists and the helper was not already disposed; a second
		// dispose finds context null.
		if (serviceConnection != null && context != null) {
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		// Without a listener, a late handleActivityResult returns false instead of reporting.
		purchaseListener = null;
		context = null;
	}

	public boolean subscriptionsSupported() {
		return service != null && subscriptionsSupported;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		launchSubscriptionPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Starts the service's buy intent; handleActivityResult hands its outcome to the listener. */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// The volatile field is read once, so the reference that was checked is the one used even
		// if a disconnect runs in between.
		IInAppBillingService billing = service;
		IabResult failure;
		if (billing == null) {
			failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
		} else if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
			// Subscription requests fail here, without a service call, when setup found no
			// subscription support.
			failure = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
		} else {
			try {
				Bundle buyIntent = billing.getBuyIntent(API_VERSION, packageName, sku, itemType, extraData);
				int response = responseCode(buyIntent);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					failure = new IabResult(response, "Unable to buy item " + sku + ".");
				} else {
					PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
					// This state must be stored before the intent starts, because
					// handleActivityResult matches the result by this code and needs the item type
					// to build the Purchase.
					purchaseRequestCode = requestCode;
					purchasingItemType = itemType;
					purchaseListener = listener;
					// The empty fill-in Intent and zero flags leave the sender's intent unchanged;
					// the outcome comes back through the activity's onActivityResult.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			} catch (IntentSender.SendIntentException e) {
				// The listener stored above is dropped because no result will arrive for this
				// flow.
				purchaseListener = null;
				failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
			} catch (RemoteException e) {
				failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
			}
		}
		logDebug("Purchase of " + sku + ": " + failure);
		// Every path that did not start the intent ends here with a null purchase.
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Reads the outcome of the purchase flow started with this request code. Returns false for any
	 * other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// A result for another request code, or one with no pending listener, is left for the
		// caller to handle.
		if (requestCode != purchaseRequestCode || listener == null) {
			return false;
		}
		// The listener is cleared before reporting, so a repeated result for the same code returns
		// false.
		purchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Cancel is checked first, so a canceled flow reports user-cancelled even when data is
		// null.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in the purchase result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (responseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(responseCode(data.getExtras()), "Problem purchasing item.");
		} else {
			// Reached only with RESULT_OK and a response code that reads as OK, which includes
			// extras that carry no code at all.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// A null signature makes verifyPurchase return false rather than throw, so a
				// missing signature also ends as verification failed.
				if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				} else {
					// The Purchase is built only after verification, using the item type stored at
					// launch; malformed JSON lands in the catch below.
					purchase = new Purchase(purchasingItemType, purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		return queryInventory(querySkuDetails, moreSkus, null);
	}

	/**
	 * Reads owned purchases, in-app and, where supported, subscriptions; with querySkuDetails also the
	 * details of the owned items and of the given ids.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
			throws IabException {
		// It runs on the calling thread and makes synchronous service calls; queryInventoryAsync
		// wraps it in a worker thread.
		IInAppBillingService billing = service;
		if (billing == null) {
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
		}
		Inventory inventory = new Inventory();
		try {
			// Purchases are read before details so that the details query can include the owned
			// ids.
			queryPurchases(billing, inventory, ITEM_TYPE_INAPP);
			if (querySkuDetails) {
				querySkuDetails(billing, inventory, ITEM_TYPE_INAPP, moreItemSkus);
			}
			// With the two-argument overload, moreSubsSkus is null, so only owned subscriptions
			// get details.
			if (subscriptionsSupported) {
				queryPurchases(billing, inventory, ITEM_TYPE_SUBS);
				if (querySkuDetails) {
					querySkuDetails(billing, inventory, ITEM_TYPE_SUBS, moreSubsSkus);
				}
			}
		} catch (RemoteException e) {
			// IabExceptions from the helpers pass through unchanged; only remote and JSON failures
			// are converted here, and the partial inventory is dropped.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inventory;
	}

	/** Runs queryInventory on a new thread and reports on the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This stays the success result unless queryInventory throws, in which case
				// inventory stays null.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				// The result is posted to the main looper, so the listener runs on the UI thread
				// whichever thread did the work.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	public void consume(Purchase purchase) throws IabException {
		IInAppBillingService billing = service;
		if (billing == null) {
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
		}
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type " + purchase.getItemType() + " can't be consumed.");
		}
		// Purchase reads a missing token as an empty string, never null, so this check catches
		// purchase data that has no token.
		if (purchase.getToken().isEmpty()) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "Can't consume " + purchase.getSku() + ": no token.");
		}
		try {
			// Any nonzero service response becomes an IabException carrying that code.
			int response = billing.consumePurchase(API_VERSION, packageName, purchase.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + purchase.getSku() + ".");
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
		}
	}

	/** Adds the owned purchases of one type whose signature verifies; the others are not owned. */
	private void queryPurchases(IInAppBillingService billing, Inventory inventory, String itemType)
			throws RemoteException, JSONException, IabException {
		// A null token asks for the first page. Each page may return a token for the next one, and
		// the loop ends when it is absent or empty.
		String continuationToken = null;
		do {
			Bundle owned = billing.getPurchases(API_VERSION, packageName, itemType, continuationToken);
			int response = responseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are paired by index, so unequal lengths leave the pairing unknown and
			// fail the whole query.
			if (purchaseData == null || signatures == null || signatures.size() != purchaseData.size()) {
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response while querying owned items.");
			}
			for (int index = 0; index < purchaseData.size(); ++index) {
				// A failed signature skips only that entry, and it is logged at warning level
				// whether or not debug logging is on.
				if (verifyPurchase(purchaseData.get(index), signatures.get(index))) {
					// Inventory keys entries by item id, so a later entry with the same id
					// replaces the earlier one.
					inventory.addPurchase(new Purchase(itemType, purchaseData.get(index), signatures.get(index)));
				} else {
					Log.w(debugTag, "Signature verification failed: not owned: " + purchaseData.get(index));
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && !continuationToken.isEmpty());
	}

	private void querySkuDetails(IInAppBillingService billing, Inventory inventory, String itemType, List<String> moreSkus)
			throws RemoteException, JSONException, IabException {
		// Owned ids of this type come first, then each extra id not already present. For example,
		// owned [a] plus extras [a, b] gives a query for [a, b].
		ArrayList<String> skus = new ArrayList<String>();
		for (Purchase purchase : inventory.getAllPurchases()) {
			if (purchase.getItemType().equals(itemType)) {
				skus.add(purchase.getSku());
			}
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// With no ids to ask about, no service call is made and no details are added.
		if (skus.isEmpty()) {
			return;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = billing.getSkuDetails(API_VERSION, packageName, itemType, query);
		int response = responseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error refreshing inventory (querying prices of items).");
		}
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		if (detailsList == null) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response while querying prices of items.");
		}
		for (String json : detailsList) {
			inventory.addSkuDetails(new SkuDetails(itemType, json));
		}
	}

	/** True only when the signature is a SHA1withRSA signature of the data by the app's key. */
	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded on every call. Bad Base64, a bad key, a null signature or an
			// unavailable algorithm all return false instead of throwing.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			// The check runs over the exact UTF-8 bytes of the JSON the service sent, so that
			// string must not be reformatted first.
			check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** The service leaves the code out on success; it may send it as an int or a long. */
	private static int responseCode(Bundle bundle) {
		// For example, no bundle or no key gives 0, an Integer 6 or a Long 6 gives 6, and a String
		// value gives the bad-response code.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(debugTag, message);
		}
	}
}
