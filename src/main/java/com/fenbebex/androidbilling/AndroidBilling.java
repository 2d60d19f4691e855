package com.fenbebex.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melravo.androidbilling.util.IabException;
import com.melravo.androidbilling.util.IabHelper;
import com.melravo.androidbilling.util.IabResult;
import com.melravo.androidbilling.util.Inventory;
import com.melravo.androidbilling.util.Purchase;

import java.util.List;

/**
 * Class for making interfacing with the IInAppBillingService.aidl and 
 * IabHelper/IabResult/Inventory/Purchase classes 
 * 
 *
 */
public class AndroidBilling {

	/**
	 * Tag for IabHelper debug logging, which is on only when
	 * AndroidBillingConfig.LOGGING_ENABLED_IAB_HELPER is true.
	 */
	private static final String TAG_IAB_HELPER = "AndroidBilling/IabHelper";

	/**
	 * Callbacks for consumeItem(). onConsumeFailed receives a null result and a null purchase when
	 * another operation was already running.
	 */
	public static interface ConsumeItemCallbacks extends UserCallbacks {
		
		public abstract void onConsumeFailed(IabResult result, Purchase purchase);
		public abstract void onConsumeSucceeded(IabResult result, Purchase purchase);

	}
	
	/**
	 * Marker type for the handlers passed to startAsync(). Only handlers that are also
	 * ActivityHandler cause AndroidBillingActivity to be launched.
	 */
	private static interface ExternalApiHandler {}
	
	public static interface LoadItemDetailsCallbacks extends UserCallbacks {
		
		void onLoadItemDetailsSucceeded(IabResult result, Inventory inventory);
		void onLoadItemDetailsFailed(IabResult result, Inventory inventory);

	}

	public static interface LoadPlayerInventoryCallbacks extends UserCallbacks {

		public abstract void onLoadInventoryFailed(IabResult result, Inventory inventory);

		public abstract void onLoadInventorySucceeded(IabResult result, Inventory inventory);
	}

	/**
	 * Enum that defines the different async operations that can be performed
	 * by the AndroidBilling class.
	 */
	private enum Operation {
		
		/**
		 * At most one operation runs at a time. _asyncOperation holds the current one, and null
		 * means idle.
		 */
		CONSUME_ITEM,
		LOAD_ITEM_DETAILS,
		/**
		 * Loads the player inventory from the store.
		 */
		LOAD_INVENTORY,
		/**
		 * Purchases an item.
		 */
		PURCHASE_ITEM,
		/**
		 * Purchases a subscription item.
		 */
		PURCHASE_SUBSCRIPTION_ITEM,
		START_BILLING_SERVICE
		
	}

	/**
	 * Interface for the callback object responsible for processing the result
	 * of an operation performed by a successful call to 
	 * AndroidBilling.purchaseItem() or any of its overloads.
	 * 
	 * 
	 */
	public static interface PurchaseItemCallbacks extends UserCallbacks {

		public abstract void onPurchaseFailed(IabResult result, Purchase purchase);

		public abstract void onPurchaseSucceeded(IabResult result, Purchase purchase);
	}

	
	/**
	 * Handler type for the purchase operations. Because it is an ActivityHandler, startAsync()
	 * launches AndroidBillingActivity for it.
	 */
	private static interface PurchaseItemHandler extends ActivityHandler {}
	
	/**
	 * Request code for regular purchases, subscription purchases and the cancel reported on
	 * destroy. All three paths use this same value.
	 */
	private static final class RequestCode {
		private static final int PURCHASE_ITEM = 1;
		
		private RequestCode() {}
		
	}
	
	public static interface StartBillingServiceCallbacks extends UserCallbacks {
		
		public abstract void onStartBillingServiceFailed(IabResult result);
		public abstract void onStartBillingServiceSucceeded(IabResult result);
		
	}
	
	/**
	 * Marker base for every callback interface, so that startAsync() can keep any of them in
	 * _userCallbacks.
	 */
	public static interface UserCallbacks {}
	
	/**
	 * Application context, used to build IabHelper and to launch AndroidBillingActivity.
	 */
	private Context _appContext;
	/**
	 * onResume can fire several times for one activity. This flag lets only the first resume after
	 * startAsync() launch the purchase flow.
	 */
	private boolean _asyncImplMethodCalled;
	private Operation _asyncOperation;
	private IabHelper _iabHelper;
	/**
	 * Set to true after a successful call to _iabHelper.startSetup(). Set to
	 * false by stopBillingService().
	 */
	private boolean _iabIsRunning;
	private Inventory _inventory;
	/**
	 * True from the launch of a purchase flow until an activity result arrives or the purchase
	 * listener runs. While it is true, destroying the activity reports a cancel.
	 */
	private boolean _purchaseInProgress = false;
	/**
	 * Callbacks of the running operation. finishAsync() clears them.
	 */
	private UserCallbacks _userCallbacks;

	/**
	 * Creates a new AndroidBilling instance.
	 */
	public AndroidBilling(Context appContext) {

		_appContext = appContext;

	}

	/**
	 * Requires startBillingService() first. _iabHelper is null before that call and after
	 * stopBillingService().
	 */
	public boolean areSubscriptionsSupported() {

		return _iabHelper.subscriptionsSupported();

	}

	/**
	 * Consumes a purchased item and removes it from the player's inventory.
	 * 
	 * <p> 
	 * Non-consumable in-app products (like upgrades or game features) can only
	 * be purchased once by the user. Consumable in-app products (like gold,
	 * gems, etc) can be purchased multiple times. After purchasing a 
	 * consumable in-app product, the user must consume the product before it 
	 * can be purchased again.	
	 * </p>
	 * 
	 * <p>
	 * Call AndroidBilling.consumeItem() to consume a purchased consumable
	 * in-app product.
	 * </p>
	 */
	public void consumeItem(final String itemId, final ConsumeItemCallbacks callbacks) {

		// The consume work runs on a new thread because consume() and queryInventory() are
		// synchronous here. The callbacks are therefore invoked on that worker thread.
		boolean asyncStarted;

		// Start. startAsync() returns false if AndroidBilling is already running an async operation.

		asyncStarted = startAsync(Operation.CONSUME_ITEM, callbacks, null);

		if (asyncStarted == false) {

			consumeItem_FinishFailed(callbacks);

		}
		else {

			( new Thread(new Runnable() {
				@Override
				public void run() {
					consumeItemImpl(itemId, callbacks);
				}
			}) ).start();

		}

	}

	/**
	 * finishAsync() runs before the callback, so the callback may start another operation at once.
	 */
	private void consumeItemImpl(final String itemId, final ConsumeItemCallbacks callbacks) {

		final Purchase purchase;

		// Get the Purchase object from the player's inventory.

		purchase = consumeItem_GetPurchase(itemId);

		if (purchase != null) {

			IabResult result;

			try {
				_iabHelper.consume(purchase);
				// Response code 0 is reported as success.
				result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
			}
			catch (IabException ex) {
				result = ex.getResult();
			}

			result = verifyIabResult(result);

			// Finish. Invoke the appropriate callback.

			finishAsync(Operation.CONSUME_ITEM, null);

			if (callbacks != null) {

				if (result.isSuccess()) {

					callbacks.onConsumeSucceeded(result, purchase);

				}
				else {

					callbacks.onConsumeFailed(result, purchase);

				}

			}

		}
		else {

			// Finish. Invoke the onConsumeFailed callback.

			finishAsync(Operation.CONSUME_ITEM, null);

			if (callbacks != null) {
				// Uses the same -1008 code as verifyIabResult(). The purchase argument is null
				// because no matching purchase was found.
				IabResult result = new IabResult(-1008, "The given itemId '" + itemId + "' doesn't exist in the user's current inventory.");
				callbacks.onConsumeFailed(result, null);
			}
		}

	}

	/**
	 * Also replaces the cached _inventory, and sets it to null if the query throws. Returns null
	 * when the query fails or the item isn't owned.
	 */
	private Purchase consumeItem_GetPurchase(String itemId) {

		// Get the query Inventory object after querying to see if there is a Purchase object matching the given item ID in the player's inventory.

		try {
			_inventory = _iabHelper.queryInventory(true, null, null);
		}
		catch (IabException ex) {
			_inventory = null;
		}

		Purchase purchase = null;

		if (_inventory != null) {

			purchase = _inventory.getPurchase(itemId);
		}

		return purchase;

	}

	/**
	 * Called when startAsync() refused the request, with that request's own callbacks; the running
	 * operation goes on. The callback gets null for both the result and the purchase.
	 */
	private void consumeItem_FinishFailed(ConsumeItemCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onConsumeFailed(null, null);
		}

	}

	/**
	 * Called at the completion of an asynchronous operation.
	 */
	private void finishAsync(Operation operation, Activity activity) {

		// Verify that the correct operation is being finished.

		verifyCurrentOperation(operation);

		// Finish

		_asyncOperation = null;
		_asyncImplMethodCalled = false;
		_userCallbacks = null;

		// Only the purchase flows pass an activity, so only they close AndroidBillingActivity
		// here.
		if (activity != null) {

			activity.finish();

		}

	}

	/**
	 * True between a successful startAsync() and the matching finishAsync().
	 */
	public boolean isOperationInProgress() {

		return _asyncOperation != null;

	}

	/**
	 * Checks whether the AndroidBilling class has successfully connected to
	 * the in-app billing service by checking whether _iabHelper has 
	 * successfully completed a call to startSetup() since the most recent call
	 * to stopBillingService() (or since the construction of the 
	 * AndroidBilling instance if there have not been any successful calls to
	 * stopBillingService()).
	 */
	public boolean isServiceRunning() {

		return _iabIsRunning;

	}

	/**
	 * Queries owned purchases plus details for itemIds. The result replaces _inventory even on
	 * failure, when it may be null.
	 */
	public void loadItemDetails(final List<String> itemIds, final LoadItemDetailsCallbacks callbacks) {

		boolean asyncStarted;

		// Start. startAsync() returns false if AndroidBilling is already running an async operation.

		asyncStarted = startAsync(Operation.LOAD_ITEM_DETAILS, callbacks, null);

		if (asyncStarted == false) {

			loadItemDetails_FinishFailed(callbacks);

		}
		else {

			_iabHelper.queryInventoryAsync(true, itemIds, new IabHelper.QueryInventoryFinishedListener() {

				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

					result = verifyIabResult(result);

					// Store the inventory.

					_inventory = inventory;

					// Finish. Invoke the appropriate callback.

					finishAsync(Operation.LOAD_ITEM_DETAILS, null);

					if (callbacks != null) {

						if (result.isSuccess()) {

							callbacks.onLoadItemDetailsSucceeded(result, inventory);

						}
						else {

							callbacks.onLoadItemDetailsFailed(result, inventory);

						}

					}

				}

			});

		}

	}

	private void loadItemDetails_FinishFailed(LoadItemDetailsCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onLoadItemDetailsFailed(null, null);
		}

	}

	/**
	 * Asynchronously loads the user's inventory.
	 * 
	 * @param withItemDetails true to include item details (price, title, description, etc.) in the returned inventory
	 * @param extraDetailItemIds extra item IDs for which item detail information should be returned
	 * @param callbacks
	 */
	public void loadInventory(final boolean withItemDetails, final List<String> extraDetailItemIds, final LoadPlayerInventoryCallbacks callbacks) {

		boolean asyncStarted;

		// Start. startAsync() returns false if AndroidBilling is already running an async operation.

		asyncStarted = startAsync(Operation.LOAD_INVENTORY, callbacks, null);

		if (asyncStarted == false) {

			loadInventory_FinishFailed(callbacks);

		}
		else {

			_iabHelper.queryInventoryAsync(withItemDetails, extraDetailItemIds, new IabHelper.QueryInventoryFinishedListener() {

				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

					// As in loadItemDetails, the returned inventory is stored whether or not the
					// query succeeded.
					result = verifyIabResult(result);

					// Store the inventory.

					_inventory = inventory;

					// Finish. Invoke the appropriate callback.

					finishAsync(Operation.LOAD_INVENTORY, null);

					if (callbacks != null) {

						if (result.isSuccess()) {

							callbacks.onLoadInventorySucceeded(result, inventory);

						}
						else {

							callbacks.onLoadInventoryFailed(result, inventory);

						}

					}

				}

			});

		}

	}

	private void loadInventory_FinishFailed(LoadPlayerInventoryCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onLoadInventoryFailed(null, null);
		}

	}

	/**
	 * Initiates the purchase of an item from the store.
	 * 
	 * @param itemId The alphanumeric product identifier string. 
	 * @param payload Extra info to be mapped to the completed purchase.
	 * @param callbacks The handler that will process the result of the purchase operation when it completes.
	 */
	public void purchaseItem(final String itemId, final String payload, final PurchaseItemCallbacks callbacks) {
		
		// The handler receives AndroidBillingActivity lifecycle events. The purchase flow starts
		// from onResume, once the activity is in the foreground.
		PurchaseItemHandler purchaseItemHandler = new PurchaseItemHandler() {
			
			// AndroidBillingActivity.OnActivityResultCallback --------------------------------------------------
			
			public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				return purchaseItem_ActivityResult(activity, requestCode, resultCode, data);
			}
			
			// AndroidBillingActivity.OnDestroyCallback ---------------------------------------------------------
			
			@Override
			public void onDestroy(Activity activity) {
				purchaseItem_ActivityDestroyed(activity);
			}
			
			// AndroidBillingActivity.OnPauseCallback -----------------------------------------------------------
			
			@Override
			public void onPause(Activity activity) {
				purchaseItem_ActivityPaused(activity);
			}

			// AndroidBillingActivity.OnResumeCallback ----------------------------------------------------------
			
			@Override
			public void onResume(Activity activity) {
				purchaseItem_ActivityResumed(activity, itemId, payload, callbacks);
			}
			
		};

		// This only launches AndroidBillingActivity. The flow itself starts in
		// purchaseItem_ActivityResumed().
		boolean asyncStarted = startAsync(Operation.PURCHASE_ITEM, callbacks, purchaseItemHandler);

		if (!asyncStarted) {
			
			purchaseItem_FinishFailed(callbacks);

		}

	}

	private void purchaseItem_ActivityDestroyed(Activity activity) {
		
		// If the activity is destroyed while a purchase is still in progress,
		// report the purchase as canceled to the _iabHelper.
		
		if (_purchaseInProgress) {
			// Uses the same request code the flow was launched with, and passes no Intent.
			_iabHelper.handleActivityResult(RequestCode.PURCHASE_ITEM, Activity.RESULT_CANCELED, null);
		}

	}

	private void purchaseItem_ActivityPaused(Activity activity) {

	}

	private boolean purchaseItem_ActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
		// Cleared before forwarding, so the purchase listener can tell whether a result came
		// through the activity.
		_purchaseInProgress = false;
		
		// Pass on the event to the _iabHelper.
		
		return _iabHelper.handleActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Runs on every resume of AndroidBillingActivity.
	 */
	private void purchaseItem_ActivityResumed(final Activity activity, final String itemId, final String payload, final PurchaseItemCallbacks callbacks) {
		
		// Start the purchase flow if it wasn't already started.
		
		if (_asyncImplMethodCalled == false) {
			
			_asyncImplMethodCalled = true;
			
			IabHelper.OnIabPurchaseFinishedListener wrapper = new IabHelper.OnIabPurchaseFinishedListener() {		
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

					result = verifyIabResult(result);
					
					// A flag still set here means no activity result was delivered. getPurchase()
					// then queries the inventory synchronously on this thread.
					if (_purchaseInProgress) {
						_purchaseInProgress = false;
						
						// The purchase finished without an activity result. Check the inventory
						// to see whether the item was bought anyway and report success if so.
						
						purchase = getPurchase(itemId);
						
						// If the item isn't owned, purchase is now null while the listener's
						// original result is kept.
						if (purchase != null) {
							result = new IabResult(0, "Success");
						}
						
					}

					// Finish. Invoke the appropriate callback.

					finishAsync(Operation.PURCHASE_ITEM, activity);

					if (callbacks != null) {

						if (result.isSuccess()) {

							callbacks.onPurchaseSucceeded(result, purchase);

						}
						else {

							callbacks.onPurchaseFailed(result, purchase);

						}

					}

				}

			};

			// Set before launching, so a result or a destroy that arrives during the launch sees
			// the purchase as pending.
			_purchaseInProgress = true;
			
			// A null payload selects the overload without a developer payload.
			if (payload != null) {
				
				_iabHelper.launchPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper, payload);
				
			}
			else {
				
				_iabHelper.launchPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper);
				
			}
			
		}

	}

	private void purchaseItem_FinishFailed(PurchaseItemCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onPurchaseFailed(null, null);
		}

	}

	/**
	 * Initiates the purchase of a subscription item from the store.
	 * 
	 * @param itemId The alphanumeric product identifier string. 
	 * @param payload Extra info to be mapped to the completed purchase.
	 * @param callbacks The handler that will process the result of the purchase operation when it completes.
	 */
	public void purchaseSubscriptionItem(final String itemId, final String payload, final PurchaseItemCallbacks callbacks) {
		
		// Mirrors purchaseItem() but launches the subscription flow. It shares
		// RequestCode.PURCHASE_ITEM and the same state fields.
		PurchaseItemHandler purchaseSubscriptionItemHandler = new PurchaseItemHandler() {
			
			// AndroidBillingActivity.OnActivityResultCallback --------------------------------------------------
			
			public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				return purchaseSubscriptionItem_ActivityResult(activity, requestCode, resultCode, data);
			}
			
			// AndroidBillingActivity.OnDestroyCallback ---------------------------------------------------------
			
			@Override
			public void onDestroy(Activity activity) {
				purchaseSubscriptionItem_ActivityDestroyed(activity);
			}
			
			// AndroidBillingActivity.OnPauseCallback -----------------------------------------------------------
			
			@Override
			public void onPause(Activity activity) {
				purchaseSubscriptionItem_ActivityPaused(activity);
			}

			// AndroidBillingActivity.OnResumeCallback ----------------------------------------------------------
			
			@Override
			public void onResume(Activity activity) {
				purchaseSubscriptionItem_ActivityResumed(activity, itemId, payload, callbacks);
			}
			
		};

		boolean asyncStarted = startAsync(Operation.PURCHASE_SUBSCRIPTION_ITEM, callbacks, purchaseSubscriptionItemHandler);

		if (!asyncStarted) {
			
			purchaseSubscriptionItem_FinishFailed(callbacks);

		}

	}
	
	private void purchaseSubscriptionItem_ActivityDestroyed(Activity activity) {
		
		// If the activity is destroyed while a purchase is still in progress,
		// report the purchase as canceled to the _iabHelper.
		
		if (_purchaseInProgress) {
			_iabHelper.handleActivityResult(RequestCode.PURCHASE_ITEM, Activity.RESULT_CANCELED, null);
		}

	}

	private void purchaseSubscriptionItem_ActivityPaused(Activity activity) {

	}

	private boolean purchaseSubscriptionItem_ActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
		_purchaseInProgress = false;
		
		// Pass on the event to the _iabHelper.
		
		return _iabHelper.handleActivityResult(requestCode, resultCode, data);
		
	}

	private void purchaseSubscriptionItem_ActivityResumed(final Activity activity, final String itemId, final String payload, final PurchaseItemCallbacks callbacks) {
		
		// Start the purchase flow if it wasn't already started.
		
		if (_asyncImplMethodCalled == false) {
			
			_asyncImplMethodCalled = true;
			
			IabHelper.OnIabPurchaseFinishedListener wrapper = new IabHelper.OnIabPurchaseFinishedListener() {		
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

					result = verifyIabResult(result);
					
					if (_purchaseInProgress) {
						_purchaseInProgress = false;
						
						// The purchase finished without an activity result. Check the inventory
						// to see whether the item was bought anyway and report success if so.
						
						purchase = getPurchase(itemId);
						
						if (purchase != null) {
							result = new IabResult(0, "Success");
						}
						
					}

					// Finish. Invoke the appropriate callback.

					finishAsync(Operation.PURCHASE_SUBSCRIPTION_ITEM, activity);

					if (callbacks != null) {

						if (result.isSuccess()) {

							callbacks.onPurchaseSucceeded(result, purchase);

						}
						else {

							callbacks.onPurchaseFailed(result, purchase);

						}

					}

				}

			};

			_purchaseInProgress = true;
			
			if (payload != null) {
				
				_iabHelper.launchSubscriptionPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper, payload);
				
			}
			else {
				
				_iabHelper.launchSubscriptionPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper);
				
			}
			
		}

	}

	private void purchaseSubscriptionItem_FinishFailed(PurchaseItemCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onPurchaseFailed(null, null);
		}

	}


	/**
	 * Starts the next async operation.
	 */
	private boolean startAsync(Operation operation, UserCallbacks callbacks, ExternalApiHandler handler) {

		// Set the operation.

		boolean asyncStarted = startAsyncIsValid(operation);

		if (asyncStarted == true) {

			_asyncOperation = operation;
			_asyncImplMethodCalled = false;
			_userCallbacks = callbacks;

			// The operation state is set before the activity starts, so its lifecycle callbacks
			// see the current operation.
			if (handler instanceof ActivityHandler) {
				AndroidBillingActivity.start(_appContext, (ActivityHandler)handler);
			}

		}

		return asyncStarted;

	}

	// Returns false if AndroidBilling is already running an async operation.
	private boolean startAsyncIsValid(Operation operation) {

		// The operation argument is not consulted. Any running operation blocks a new one.
		return _asyncOperation == null;

	}
	
	/**
	 * Builds a new IabHelper on every call, replacing any earlier one. The service counts as not
	 * running until setup succeeds.
	 */
	public void startBillingService(final String publicKey, final StartBillingServiceCallbacks callbacks) {

		boolean asyncStarted;

		// Start. startAsync() returns false if AndroidBilling is already running an async operation.

		_iabHelper = new IabHelper(_appContext, publicKey);
		_iabHelper.enableDebugLogging(AndroidBillingConfig.LOGGING_ENABLED_IAB_HELPER, TAG_IAB_HELPER);

		_iabIsRunning = false;

		asyncStarted = startAsync(Operation.START_BILLING_SERVICE, callbacks, null);

		if (asyncStarted == false) {

			startBillingService_FinishFailed(callbacks);

		}
		else {

			_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {

					result = verifyIabResult(result);
					
					if (result.isSuccess()) {
						
						_iabIsRunning = true;
						
					}

					// Finish. Invoke the appropriate callback.

					finishAsync(Operation.START_BILLING_SERVICE, null);

					if (callbacks != null) {

						if (result.isSuccess()) {

							callbacks.onStartBillingServiceSucceeded(result);

						}
						else {

							callbacks.onStartBillingServiceFailed(result);

						}

					}

				}

			});

		}

	}

	private void startBillingService_FinishFailed(StartBillingServiceCallbacks callbacks) {

		if (callbacks != null) {
			callbacks.onStartBillingServiceFailed(null);
		}

	}

	/**
	 * Stops the in-app billing service.
	 */
	public void stopBillingService() {

		// Can be called repeatedly, because later calls find _iabHelper null. It does not clear
		// the state of a running operation.
		_iabIsRunning = false;

		// Stop.

		if (_iabHelper != null) {

			_iabHelper.dispose();
			_iabHelper = null;

		}

	}
	

	private boolean verifyCurrentOperation(Operation operation) {

		return (_asyncOperation == operation);

	}
	
	/**
	 * Replaces a null result with a -1008 failure result, so callers can call isSuccess() without
	 * a null check.
	 */
	private IabResult verifyIabResult(IabResult result) {
		
		if (result == null) {
			result = new IabResult(-1008, "IAB returned null result.");
		}
		
		return result;
		
	}
	
	/**
	 * Returns the Purchase instance for the given item ID or null if the user
	 * doesn't own that item.
	 */
	private Purchase getPurchase(String itemId) {

		// Synchronous query without item details. Unlike consumeItem_GetPurchase(), it leaves
		// _inventory unchanged.
		Inventory inventory;
		
		try {

			inventory = _iabHelper.queryInventory(false, null);
			
		}
		catch (IabException e) {
			
			inventory = null;
			
		}

		Purchase purchase = null;

		if (inventory != null) {

			purchase =  inventory.getPurchase(itemId);

		}
		
		return purchase;

	}
	
	// PRIVATE INTERFACES ---------------------------------------------------------------------------------------------------
	
	/**
	 * Interface for handlers that handle external API activities.
	 */
	private interface ActivityHandler extends 
		ExternalApiHandler, 
		AndroidBillingActivity.OnActivityResultCallback, 
		AndroidBillingActivity.OnDestroyCallback, 
		AndroidBillingActivity.OnPauseCallback, 
		AndroidBillingActivity.OnResumeCallback {}
	
}
