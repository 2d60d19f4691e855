/*
 * Wraps an IabHelper in-app billing helper so that at most one billing operation runs at a time,
 * and reports each outcome to a per-call callback set. The _asyncOperation field is the single
 * gate: startAsync claims it, and finishAsync clears it before the user callback runs.
 * startBillingService must run first, because it creates the helper that every other operation
 * uses. Load operations use the helper's async queries, and consume runs a blocking query on a new
 * thread. Purchases open AndroidBillingActivity, whose lifecycle events drive the purchase flow
 * through a handler.
 */
package com.melravo.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melravo.androidbilling.util.IabException;
import com.melravo.androidbilling.util.IabHelper;
import com.melravo.androidbilling.util.IabResult;
import com.melravo.androidbilling.util.Inventory;
import com.melravo.androidbilling.util.Purchase;

import java.util.List;

public class AndroidBilling {
    private static final String TAG = "AndroidBilling";
    private static final String TAG_IAB_HELPER = "AndroidBilling/IabHelper";

    /**
     * Non-null exactly while an operation is running. startAsyncIsValid refuses any new operation
     * until finishAsync sets it back to null.
     */
    private Operation _asyncOperation;
    /**
     * Reset by both startAsync and finishAsync. The purchase resume handlers use it so that a
     * second onResume of the same activity does not launch a second purchase flow.
     */
    private boolean _asyncImplMethodCalled;
    private Context _appContext;
    /**
     * Inventory from the most recent query. Load operations and consume overwrite it, and a failed
     * refresh during consume sets it to null.
     */
    private Inventory _inventory;
    private IabHelper _iabHelper;
    /**
     * True only after setup has reported success. startBillingService clears it before setup
     * begins, and stopBillingService clears it as well.
     */
    private boolean _iabIsRunning;
    private UserCallbacks _userCallbacks;
    /**
     * Set just before a purchase flow is launched, and cleared when the activity result arrives.
     * If the purchase listener still sees it set, the result did not come through
     * onActivityResult, so the listener checks the inventory instead.
     */
    private boolean _purchaseInProgress = false;

    /**
     * Keeps the context for creating the helper and for starting AndroidBillingActivity. No
     * billing work happens until startBillingService is called.
     */
    public AndroidBilling(Context appContext)
    {
        _appContext = appContext;
    }

    /**
     * Reads straight from the helper, so startBillingService must already have created it.
     */
    public boolean areSubscriptionsSupported()
    {
        AndroidBillingLogger.logVerbose(TAG, "areSubscriptionsSupported: Entered method.");
        return _iabHelper.subscriptionsSupported();
    }

    /**
     * Claims the single operation slot, then does the blocking refresh and consume on a new
     * thread. As a result, consume callbacks arrive on that background thread, not on the caller's
     * thread.
     */
    public void consumeItem(final String itemId, final ConsumeItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "consumeItem: Entered method.");
        boolean asyncStarted = startAsync(Operation.CONSUME_ITEM, callbacks, null);
        // Another operation already holds the slot. The refused caller is told with null result
        // and purchase, and the running operation is left untouched.
        if (!asyncStarted) {
            consumeItem_FinishFailed(callbacks);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                consumeItemImpl(itemId, callbacks);
            }
        });
        thread.start();
        AndroidBillingLogger.logDebug(TAG, "consumeItem: Refreshing inventory before consuming item...");
    }

    /**
     * Looks up the purchase in a freshly queried inventory and consumes it with the blocking
     * helper call. An IabException becomes a failed result taken from the exception. The slot is
     * released before the callback fires, so the callback can start another operation.
     */
    private void consumeItemImpl(final String itemId, final ConsumeItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "consumeItemImpl: Entered method.");

        Purchase purchase = consumeItem_GetPurchase(itemId);
        if (purchase != null) {
            AndroidBillingLogger.logDebug(TAG, "consumeItemImpl: Attempting to consume item '" + itemId + "'...");

            IabResult result;
            try {
                _iabHelper.consume(purchase);
                // A consume that does not throw is reported with code 0 and a success message
                // naming the sku.
                result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
            } catch (IabException ex) {
                result = ex.getResult();
            }
            result = verifyIabResult(result);
            // Released before the callbacks are called, so a callback that immediately starts a
            // new operation is not refused as busy.
            finishAsync(Operation.CONSUME_ITEM, null);
            if (callbacks != null) {
                if (result.isSuccess()) {
                    AndroidBillingLogger.logDebug(TAG, "consumeItemImpl: Successfully consumed item '" + itemId + "'...");
                    callbacks.onConsumeSucceeded(result, purchase);
                } else {
                    AndroidBillingLogger.logDebug(TAG, "consumeItemImpl: Failed to consume item '" + itemId + "'...");
                    callbacks.onConsumeFailed(result, purchase);
                }
            }
        } else {
            // Reached when the refresh failed, or when the item has no purchase in the refreshed
            // inventory. Both cases end in onConsumeFailed with a null purchase.
            AndroidBillingLogger.logError(TAG, "consumeItemImpl: The given itemId '" + itemId + "' doesn't exist in the user's current inventory.");
            finishAsync(Operation.CONSUME_ITEM, null);
            if (callbacks != null) {
                IabResult result = new IabResult(-1008, "The given itemId '" + itemId + "' doesn't exist in the user's current inventory.");
                callbacks.onConsumeFailed(result, null);
            }
        }
    }

    /**
     * Runs a blocking inventory query with details, then returns that item's purchase, or null.
     * Because it overwrites _inventory, a failed refresh leaves _inventory null, not holding an
     * older snapshot.
     */
    private Purchase consumeItem_GetPurchase(String itemId)
    {
        AndroidBillingLogger.logDebug(TAG, "consumeItem_GetPurchase: Refreshing inventory before consuming item...");
        try {
            _inventory = _iabHelper.queryInventory(true, null, null);
        } catch (IabException ex) {
            AndroidBillingLogger.logError(TAG, "consumeItem_GetPurchase: Failed to refresh inventory before consuming item...");
            _inventory = null;
        }

        Purchase purchase = null;
        if (_inventory != null) {
            purchase = _inventory.getPurchase(itemId);
        } else {
            AndroidBillingLogger.logError(TAG, "consumeItem_GetPurchase: inventory is null.");
        }
        return purchase;
    }

    private void consumeItem_FinishFailed(ConsumeItemCallbacks callbacks)
    {
        AndroidBillingLogger.logDebug(TAG, "consumeItem_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onConsumeFailed(null, null);
        }
    }

    /**
     * Clears the operation slot, the resume guard and the stored callbacks, and closes the
     * purchase activity when one is passed. A mismatch between the finishing and the current
     * operation is only logged, and the state is cleared either way.
     */
    private void finishAsync(Operation operation, Activity activity)
    {
        AndroidBillingLogger.logVerbose(TAG, "finishAsync: Entered method.");
        verifyCurrentOperation(operation);

        AndroidBillingLogger.logDebug(TAG, "finishAsync: Finishing async operation '" + _asyncOperation + "'...");
        _asyncOperation = null;
        _asyncImplMethodCalled = false;
        _userCallbacks = null;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns the running operation's enum value (0 to 5), or -1 when nothing is running. For
     * example, a running LOAD_INVENTORY gives 2.
     */
    public int operationId()
    {
        AndroidBillingLogger.logVerbose(TAG, "isOperationInProgress: Entered method.");
        return (_asyncOperation != null)
            ? _asyncOperation.getValue()
            : -1;
    }

    public boolean isOperationInProgress()
    {
        AndroidBillingLogger.logVerbose(TAG, "isOperationInProgress: Entered method.");
        return (_asyncOperation != null);
    }

    public boolean isServiceRunning()
    {
        AndroidBillingLogger.logVerbose(TAG, "isServiceRunning: Entered method.");
        return _iabIsRunning;
    }

    /**
     * Queries the inventory with details for the given item ids through the helper's async query.
     * The listener stores the inventory, releases the slot, and only then reports the outcome.
     */
    public void loadItemDetails(final List<String> itemIds, final LoadItemDetailsCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "loadItemDetails: Entered method.");
        boolean asyncStarted = startAsync(Operation.LOAD_ITEM_DETAILS, callbacks, null);
        if (!asyncStarted) {
            loadItemDetails_FinishFailed(callbacks);
            return;
        }

        _iabHelper.queryInventoryAsync(true, itemIds, new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                // A null result from the helper becomes a failure result, so the isSuccess check
                // below cannot dereference null.
                result = verifyIabResult(result);
                _inventory = inventory;
                finishAsync(Operation.LOAD_ITEM_DETAILS, null);
                if (callbacks != null) {
                    if (result.isSuccess()) {
                        callbacks.onLoadItemDetailsSucceeded(result, inventory);
                    } else {
                        callbacks.onLoadItemDetailsFailed(result, inventory);
                    }
                }
            }
        });
    }

    private void loadItemDetails_FinishFailed(LoadItemDetailsCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "loadItemDetails_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onLoadItemDetailsFailed(null, null);
        }
    }

    /**
     * Same pattern as loadItemDetails, except that the caller chooses whether item details are
     * fetched. extraDetailItemIds is passed to the helper as given.
     */
    public void loadInventory(boolean withItemDetails, final List<String> extraDetailItemIds, final LoadPlayerInventoryCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "loadInventory: Entered method.");
        boolean asyncStarted = startAsync(Operation.LOAD_INVENTORY, callbacks, null);
        if (!asyncStarted) {
            loadInventory_FinishFailed(callbacks);
            return;
        }

        _iabHelper.queryInventoryAsync(withItemDetails, extraDetailItemIds, new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                result = verifyIabResult(result);
                _inventory = inventory;
                finishAsync(Operation.LOAD_INVENTORY, null);

                if (callbacks != null) {
                    if (result.isSuccess()) {
                        callbacks.onLoadInventorySucceeded(result, inventory);
                    } else {
                        callbacks.onLoadInventoryFailed(result, inventory);
                    }
                }
            }
        });
    }

    private void loadInventory_FinishFailed(LoadPlayerInventoryCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "loadInventory_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onLoadInventoryFailed(null, null);
        }
    }

    /**
     * Only builds the activity handler and claims the slot; the purchase itself starts later.
     * startAsync opens AndroidBillingActivity with the handler, and the activity's onResume
     * launches the flow through purchaseItem_ActivityResumed.
     */
    public void purchaseItem(final String itemId, final String payload, final PurchaseItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem: Entered method.");
        PurchaseItemHandler purchaseItemHandler = new PurchaseItemHandler()
        {
            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
            {
                return purchaseItem_ActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onDestroy(Activity activity)
            {
                purchaseItem_ActivityDestroyed(activity);
            }

            @Override
            public void onPause(Activity activity)
            {
                purchaseItem_ActivityPaused(activity);
            }

            @Override
            public void onResume(Activity activity)
            {
                purchaseItem_ActivityResumed(activity, itemId, payload, callbacks);
            }
        };

        boolean asyncStarted = startAsync(Operation.PURCHASE_ITEM, callbacks, purchaseItemHandler);
        if (!asyncStarted) {
            purchaseItem_FinishFailed(callbacks);
        }
    }

    /**
     * If the activity is destroyed mid-purchase, a canceled result with no data is fed to the
     * helper. _purchaseInProgress stays set, so if the purchase listener then runs, it checks the
     * inventory for the item rather than trusting the cancel.
     */
    private void purchaseItem_ActivityDestroyed(Activity activity)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem_ActivityDestroyed: Entered method.");
        if (_purchaseInProgress) {
            AndroidBillingLogger.logDebug(TAG, "Activity destroyed while purchase in progress; canceling purchase...");
            _iabHelper.handleActivityResult(RequestCode.PURCHASE_ITEM, Activity.RESULT_CANCELED, null);
        } else {
            AndroidBillingLogger.logDebug(TAG, "Activity destroyed normally (after purchase completed).");
        }
    }

    private void purchaseItem_ActivityPaused(Activity activity)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem_ActivityPaused: Entered method.");
    }

    /**
     * The flag is cleared before forwarding, which tells the purchase listener that a real
     * activity result arrived. The return value is the helper's answer on whether it handled this
     * request code.
     */
    private boolean purchaseItem_ActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem_ActivityResult: Entered method.");
        _purchaseInProgress = false;
        return _iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on each resume of the purchase activity, but the guard lets only the first one launch
     * the flow. The listener releases the slot, finishes the activity and then reports success or
     * failure. The payload overload is used only when a payload was given.
     */
    private void purchaseItem_ActivityResumed(final Activity activity, final String itemId, final String payload, final PurchaseItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem_ActivityResumed: Entered method.");

        if (_asyncImplMethodCalled) {
            AndroidBillingLogger.logDebug(TAG, "purchaseItem_ActivityResumed: Method has already been called once; aborting...");
            return;
        }
        _asyncImplMethodCalled = true;

        IabHelper.OnIabPurchaseFinishedListener wrapper = new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                result = verifyIabResult(result);

                // Still flagged in progress: no activity result arrived, so query the inventory instead
                if (_purchaseInProgress) {
                    _purchaseInProgress = false;
                    AndroidBillingLogger.logDebug(TAG, "Purchase flow was interrupted; checking if purchase succeeded...");
                    // Example: the activity is destroyed and the injected cancel reaches this
                    // listener. If the inventory query finds the item, the result is replaced with
                    // a success. If it finds nothing, or the query throws, the original failed
                    // result and a null purchase are reported.
                    purchase = getPurchase(itemId);
                    if (purchase != null) {
                        result = new IabResult(0, "Success");
                    }
                }

                finishAsync(Operation.PURCHASE_ITEM, activity);
                if (callbacks != null) {
                    if (result.isSuccess()) {
                        callbacks.onPurchaseSucceeded(result, purchase);
                    } else {
                        callbacks.onPurchaseFailed(result, purchase);
                    }
                }
            }
        };

        // Set before the launch, so that the destroy handler and this listener can tell whether
        // the activity result is still outstanding.
        _purchaseInProgress = true;
        if (payload != null) {
            _iabHelper.launchPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper, payload);
        } else {
            _iabHelper.launchPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper);
        }
    }

    private void purchaseItem_FinishFailed(PurchaseItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseItem_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onPurchaseFailed(null, null);
        }
    }

    /**
     * Mirrors purchaseItem, but through its own operation value and handler methods. The flow
     * starts as a subscription purchase.
     */
    public void purchaseSubscriptionItem(final String itemId, final String payload, final PurchaseItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseSubscriptionItem: Entered method.");
        PurchaseItemHandler purchaseItemHandler = new PurchaseItemHandler()
        {
            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
            {
                return purchaseSubscriptionItem_ActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onDestroy(Activity activity)
            {
                purchaseSubscriptionItem_ActivityDestroyed(activity);
            }

            @Override
            public void onPause(Activity activity)
            {
                purchaseSubscriptionItem_ActivityPaused(activity);
            }

            @Override
            public void onResume(Activity activity)
            {
                purchaseSubscriptionItem_ActivityResumed(activity, itemId, payload, callbacks);
            }
        };

        boolean asyncStarted = startAsync(Operation.PURCHASE_SUBSCRIPTION_ITEM, callbacks, purchaseItemHandler);
        if (!asyncStarted) {
            purchaseSubscriptionItem_FinishFailed(callbacks);
        }
    }

    /**
     * Same cancel injection as the item purchase. It uses the shared PURCHASE_ITEM request code,
     * because the subscription flow is launched with that code too.
     */
    private void purchaseSubscriptionItem_ActivityDestroyed(Activity activity)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseSubscriptionItem_ActivityDestroyed: Entered method.");
        if (_purchaseInProgress) {
            AndroidBillingLogger.logDebug(TAG, "Activity destroyed while purchase in progress; canceling purchase...");
            _iabHelper.handleActivityResult(RequestCode.PURCHASE_ITEM, Activity.RESULT_CANCELED, null);
        } else {
            AndroidBillingLogger.logDebug(TAG, "Activity destroyed normally (after purchase completed).");
        }
    }

    private void purchaseSubscriptionItem_ActivityPaused(Activity activity)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseSubscriptionItem_ActivityPaused: Entered method.");
    }

    /**
     * Clears the in-progress flag before the helper sees the result, exactly as the item purchase
     * does.
     */
    private boolean purchaseSubscriptionItem_ActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseSubscriptionItem_ActivityResult: Entered method.");
        _purchaseInProgress = false;
        return _iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same one-shot launch as purchaseItem_ActivityResumed, but calls the helper's subscription
     * purchase flow. The listener finishes as PURCHASE_SUBSCRIPTION_ITEM.
     */
    private void purchaseSubscriptionItem_ActivityResumed(final Activity activity, final String itemId, final String payload, final PurchaseItemCallbacks callbacks)
    {
        if (_asyncImplMethodCalled) {
            AndroidBillingLogger.logDebug(TAG, "purchaseSubscriptionItem_ActivityResumed: Method has already been called once; aborting...");
            return;
        }
        _asyncImplMethodCalled = true;

        IabHelper.OnIabPurchaseFinishedListener wrapper = new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                result = verifyIabResult(result);

                // Still flagged in progress: no activity result arrived, so query the inventory instead
                if (_purchaseInProgress) {
                    _purchaseInProgress = false;
                    AndroidBillingLogger.logDebug(TAG, "Purchase flow was interrupted; checking if purchase succeeded...");
                    purchase = getPurchase(itemId);
                    if (purchase != null) {
                        result = new IabResult(0, "Success");
                    }
                }

                finishAsync(Operation.PURCHASE_SUBSCRIPTION_ITEM, activity);
                if (callbacks != null) {
                    if (result.isSuccess()) {
                        callbacks.onPurchaseSucceeded(result, purchase);
                    } else {
                        callbacks.onPurchaseFailed(result, purchase);
                    }
                }
            }
        };

        _purchaseInProgress = true;
        if (payload != null) {
            _iabHelper.launchSubscriptionPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper, payload);
        } else {
            _iabHelper.launchSubscriptionPurchaseFlow(activity, itemId, RequestCode.PURCHASE_ITEM, wrapper);
        }
    }

    private void purchaseSubscriptionItem_FinishFailed(PurchaseItemCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "purchaseSubscriptionItem_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onPurchaseFailed(null, null);
        }
    }

    /**
     * Claims the operation slot and resets the per-operation state. When the handler is an
     * ActivityHandler, it also starts AndroidBillingActivity with it, which only the two purchase
     * operations pass. Consume, load and setup pass null, so no activity is started for them.
     */
    private boolean startAsync(Operation operation, UserCallbacks callbacks, ExternalApiHandler handler)
    {
        AndroidBillingLogger.logVerbose(TAG, "startAsync: Entered method.");

        boolean asyncStarted = startAsyncIsValid(operation);
        if (asyncStarted) {
            AndroidBillingLogger.logDebug(TAG, "startAsync: Starting async operation '" + operation + "'...");
            _asyncOperation = operation;
            _asyncImplMethodCalled = false;
            _userCallbacks = callbacks;

            if (handler instanceof ActivityHandler) {
                AndroidBillingActivity.start(_appContext, (ActivityHandler)handler);
            }
        }
        return asyncStarted;
    }

    /**
     * The only rule is that no operation is running. The service does not need to be started for
     * this check to pass.
     */
    private boolean startAsyncIsValid(Operation operation)
    {
        AndroidBillingLogger.logVerbose(TAG, "startAsyncIsValid: Entered method.");

        boolean asyncStarted = true;
        if (_asyncOperation != null) {
            AndroidBillingLogger.logError(TAG, "startAsync: Can't start async operation '" + operation + "' because another async operation '" + _asyncOperation + "' is in progress.");
            asyncStarted = false;
        }
        return asyncStarted;
    }

    /**
     * Creates a new helper and clears _iabIsRunning before checking the operation slot, then
     * begins async setup. Every other operation depends on the helper created here.
     */
    public void startBillingService(String publicKey, StartBillingServiceCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "startBillingService: Entered method.");
        _iabHelper = new IabHelper(_appContext, publicKey);
        _iabHelper.enableDebugLogging(AndroidBillingConfig.LOGGING_ENABLED_IAB_HELPER, TAG_IAB_HELPER);
        _iabIsRunning = false;

        boolean asyncStarted = startAsync(Operation.START_BILLING_SERVICE, callbacks, null);
        if (!asyncStarted) {
            startBillingService_FinishFailed(callbacks);
            return;
        }

        _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                result = verifyIabResult(result);
                if (result.isSuccess()) {
                    // Set before finishAsync and the callbacks, so isServiceRunning already reads
                    // true inside onStartBillingServiceSucceeded.
                    _iabIsRunning = true;
                }
                finishAsync(Operation.START_BILLING_SERVICE, null);
                if (callbacks != null) {
                    if (result.isSuccess()) {
                        callbacks.onStartBillingServiceSucceeded(result);
                    } else {
                        callbacks.onStartBillingServiceFailed(result);
                    }
                }
            }
        });
    }

    private void startBillingService_FinishFailed(StartBillingServiceCallbacks callbacks)
    {
        AndroidBillingLogger.logVerbose(TAG, "startBillingService_FinishFailed: Entered method.");
        if (callbacks != null) {
            callbacks.onStartBillingServiceFailed(null);
        }
    }

    /**
     * Disposes of the helper and drops it, so repeated calls do nothing further. Operations
     * started after this need startBillingService again, because they use the helper. The
     * operation slot is not touched here.
     */
    public void stopBillingService()
    {
        AndroidBillingLogger.logVerbose(TAG, "stopBillingService: Entered method.");
        _iabIsRunning = false;
        if (_iabHelper != null) {
            _iabHelper.dispose();
            _iabHelper = null;
        }
    }

    private boolean verifyCurrentOperation(Operation operation)
    {
        AndroidBillingLogger.logVerbose(TAG, "verifyCurrentOperation: Entered method.");
        boolean verified = true;
        if (_asyncOperation != operation) {
            AndroidBillingLogger.logError(TAG, "verifyCurrentOperation: Current async operation '" + _asyncOperation + "' doesn't match expected operation '" + operation + "'...");
            verified = false;
        }
        return verified;
    }

    /**
     * Replaces a null result with a failure result, code -1008, so callers can always call
     * isSuccess.
     */
    private IabResult verifyIabResult(IabResult result)
    {
        if (result == null) {
            AndroidBillingLogger.logError(TAG, "verifyIabResult: Result is null.");
            result = new IabResult(-1008, "IAB returned null result.");
        }
        return result;
    }

    /**
     * Runs a blocking inventory query without details and returns the item's purchase. An
     * IabException or a null inventory both yield null, which the purchase listeners treat as "not
     * bought".
     */
    private Purchase getPurchase(String itemId)
    {
        AndroidBillingLogger.logVerbose(TAG, "getPurchase: Entered method.");
        Purchase purchase = null;
        try {
            Inventory inventory = _iabHelper.queryInventory(false, null);
            if (inventory != null) {
                purchase = inventory.getPurchase(itemId);
            }
        } catch (IabException ex) {
        }
        return purchase;
    }
    
    /**
     * The one request code used to launch purchase flows and to inject cancels. Item and
     * subscription purchases both use it.
     */
    private final class RequestCode
    {
        private static final int PURCHASE_ITEM = 1;
    }

    /**
     * Each operation carries a fixed int value, which operationId exposes to callers; these are
     * not enum ordinals.
     */
    public static enum Operation
    {
        CONSUME_ITEM(0),
        LOAD_ITEM_DETAILS(1),
        LOAD_INVENTORY(2),
        PURCHASE_ITEM(3),
        PURCHASE_SUBSCRIPTION_ITEM(4),
        START_BILLING_SERVICE(5);

        private final int value;
        private Operation(int value) 
        { 
            this.value = value; 
        }
        public int getValue() 
        { 
            return this.value; 
        }
    }
    
    /**
     * On a refused start, both methods' failure path receives null result and null purchase.
     * onConsumeFailed also gets a null purchase when the item is not in the inventory.
     */
    public static interface ConsumeItemCallbacks extends UserCallbacks
    {
        void onConsumeFailed(IabResult result, Purchase purchase);

        void onConsumeSucceeded(IabResult result, Purchase purchase);
    }
    
    /**
     * onLoadItemDetailsFailed receives nulls when another operation was running. Otherwise it
     * receives the helper's result and whatever inventory came with it.
     */
    public static interface LoadItemDetailsCallbacks extends UserCallbacks
    {
        void onLoadItemDetailsFailed(IabResult result, Inventory inventory);

        void onLoadItemDetailsSucceeded(IabResult result, Inventory inventory);
    }
    
    public static interface LoadPlayerInventoryCallbacks extends UserCallbacks
    {
        void onLoadInventoryFailed(IabResult result, Inventory inventory);

        void onLoadInventorySucceeded(IabResult result, Inventory inventory);
    }

    /**
     * Shared by item and subscription purchases. The purchase may be null on failure, and it may
     * come from an inventory lookup rather than from the flow itself.
     */
    public static interface PurchaseItemCallbacks extends UserCallbacks
    {
        void onPurchaseFailed(IabResult result, Purchase purchase);

        void onPurchaseSucceeded(IabResult result, Purchase purchase);
    }

    /**
     * Marker type for the callback sets. The _FinishFailed methods tell the refused caller through
     * its own set and leave the running operation's alone.
     */
    public interface UserCallbacks
    {
    }
    
    /**
     * onStartBillingServiceFailed receives null only when another operation held the slot. Setup
     * failures pass the helper's result.
     */
    public static interface StartBillingServiceCallbacks extends UserCallbacks
    {
        void onStartBillingServiceFailed(IabResult result);

        void onStartBillingServiceSucceeded(IabResult result);
    }

    /**
     * Marker for what startAsync may receive alongside callbacks. Only ActivityHandler subtypes
     * cause AndroidBillingActivity to be started.
     */
    private interface ExternalApiHandler
    {
    }

    /**
     * Bundles the four AndroidBillingActivity lifecycle callbacks, so that one object can drive a
     * purchase through the activity's result, destroy, pause and resume events.
     */
    private interface ActivityHandler
        extends ExternalApiHandler,
        AndroidBillingActivity.OnActivityResultCallback, 
        AndroidBillingActivity.OnDestroyCallback, 
        AndroidBillingActivity.OnPauseCallback, 
        AndroidBillingActivity.OnResumeCallback
    {
    }

    /**
     * The type of the anonymous handlers built by both purchase methods. Each one routes to its
     * own set of _Activity* methods.
     */
    private interface PurchaseItemHandler extends ActivityHandler
    {
    }

}
