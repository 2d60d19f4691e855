/*
 * Bridges ActionScript calls from an AIR native extension to a single AndroidBilling instance and
 * sends each result back as a status event. Every exposed function takes _lock, then either
 * answers at once or starts an asynchronous billing operation flagged by _asyncInProgress and
 * _asyncOperation. When an operation ends, a result model with a fresh id is stored in
 * operationModels, and its event code is dispatched with that id. ActionScript then fetches the
 * model once through getBillingEvent or getBillingErrorEvent and must call flagEndAsync, which
 * clears the flag and starts the front request from operationRequestsQueue. While an operation is
 * flagged, consume, item-details and purchase requests wait in that queue; inventory loads and
 * service starts fail instead.
 */
package com.melravo.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.AndroidBilling.Operation;
import com.melravo.androidbilling.AndroidBillingResult.ResultCode;
import com.melravo.androidbilling.util.IabResult;
import com.melravo.androidbilling.util.Inventory;
import com.melravo.androidbilling.util.Purchase;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AndroidBillingContext extends FREContext {

	private static final String TAG = "AndroidBillingContext";

	/**
	 * Guards the model map, the queue, the id counter and the async flag. It is shared by every
	 * ActionScript entry point and by most billing callbacks.
	 */
	private final Object _lock = new Object();
	/**
	 * Results waiting to be fetched, keyed by the id sent as the status event's level. An entry
	 * stays until a getBillingEvent or getBillingErrorEvent call removes it.
	 */
	private HashMap<String,AndroidBillingOperationResultModel> operationModels = new HashMap<String, AndroidBillingOperationResultModel>();
	/**
	 * Requests made while an operation is flagged. Both push and addFirst insert at the front and
	 * flagEndAsync takes from the front, so the most recently queued request runs first.
	 */
	private ArrayDeque<AndroidBillingOperationRequestModel> operationRequestsQueue = new ArrayDeque<AndroidBillingOperationRequestModel>();

	/**
	 * Created only by FREStartBillingService and set back to null by FREStopBillingService. The
	 * query helpers treat null as "not running".
	 */
	private AndroidBilling _billing = null;
	/**
	 * Set by flagStartAsync and cleared only by flagEndAsync. A finished billing callback does not
	 * clear it, so it stays set until ActionScript calls flagEndAsync.
	 */
	private boolean _asyncInProgress = false;
	private String _asyncOperation = "";
	/**
	 * Incremented before each use, so the first model gets id "2", the next "3", and so on.
	 */
	private long _operationModelId = 1;

	/**
	 * Tags stored in _asyncOperation while an operation runs. isEventRelatedToOperation compares
	 * them to decide which status events may be dispatched.
	 */
	private static final String ASYNC_START_BILLING_SERVICE  = "startBillingService";
	private static final String ASYNC_LOAD_PLAYER_INVENTORY  = "loadPlayerInventory";
	private static final String ASYNC_LOAD_ITEM_DETAILS      = "loadItemDetails";
	private static final String ASYNC_CONSUME_ITEM           = "consumeItem";
	private static final String ASYNC_PURCHASE_ITEM          = "purchaseItem";
	private static final String ASYNC_PURCHASE_SUBSCRIPTION_ITEM = "purchaseSubscriptionItem";
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("areSubscriptionsSupported", new FREAreSubscriptionsSupported());
		functionMap.put("consumeItem", new FREConsumeItem());
		functionMap.put("flagEndAsync", new FREFlagEndAsync());
		functionMap.put("getBillingErrorEvent", new FREGetBillingErrorEvent());
		functionMap.put("getBillingEvent", new FREGetBillingEvent());
		functionMap.put("isBillingServiceRunning", new FREIsBillingServiceRunning());
		functionMap.put("isOperationInProgress", new FREIsOperationInProgress());
		functionMap.put("launchProductPage", new FRELaunchProductPage());
		functionMap.put("loadItemDetails", new FRELoadItemDetails());
		functionMap.put("loadPlayerInventory", new FRELoadPlayerInventory());
		functionMap.put("logDebugFromAS3", new FRELogDebugFromAS3());
		functionMap.put("logErrorFromAS3", new FRELogErrorFromAS3());
		functionMap.put("purchaseItem", new FREPurchaseItem());
		functionMap.put("purchaseSubscriptionItem", new FREPurchaseSubscriptionItem());
		functionMap.put("startBillingService", new FREStartBillingService());
		functionMap.put("stopBillingService", new FREStopBillingService());
		functionMap.put("operationId", new FREOperationId());
		return functionMap;
	}

	@Override
	public void dispose() {
		if (_billing != null) {
			_billing.stopBillingService();
		}
	}

	/**
	 * Removing a missing id is a no-op, so clearing an unknown or already-fetched id is harmless.
	 */
	private void clearBillingEvent(String id){
		operationModels.remove(id);
	}
	
	/**
	 * Registers the model in operationModels before returning it. The caller fills in the fields
	 * after registration but before dispatching, so the model is complete by the time ActionScript
	 * can ask for it.
	 */
	private AndroidBillingOperationResultModel createNextOperationModel(){
		_operationModelId++;
		AndroidBillingOperationResultModel model = new AndroidBillingOperationResultModel("" + _operationModelId);
		operationModels.put(model.id, model);
			
		return model;
	}
	
	/**
	 * Queues the consume if any operation is flagged. Otherwise it flags ASYNC_CONSUME_ITEM and
	 * starts it, and the result arrives through consumeItem_FinishAsync.
	 */
	private void consumeItem(final String itemId) {
		if (_asyncInProgress) {
		
			// Skip the request if a consume of the same item is already queued
			boolean add = true;
			// Only waiting requests are compared. A consume of the same item that is already
			// running does not block a new one from being queued.
			if (operationRequestsQueue.size() > 0) {
				for (AndroidBillingOperationRequestModel request : operationRequestsQueue) {		
				   if( request.operation == Operation.CONSUME_ITEM && request.itemId.equals(itemId) ){
					   add = false;
					   break;
				   }
				}
			}
			
			if( add ){
				AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: operationRequestsQueue consume.");
				AndroidBillingOperationRequestModel model = AndroidBillingOperationRequestModel.createConsumeItem(itemId);
				operationRequestsQueue.push(model);
			} else {
				AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: operationRequestsQueue consume denied.");
			}
			
			return;	
		}
		
		// With no billing instance this throws NullPointerException out to the calling function,
		// and no event is dispatched.
		Objects.requireNonNull(_billing, "Billing is null.");
		try {
			// The queue check above returns whenever the flag is set, so this throw is expected
			// only if that check changes. On failure, response code -1008 carries the exception
			// text.
			flagStartAsync(ASYNC_CONSUME_ITEM);
		} catch (Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());
			model.purchase = null;
			model.itemId = itemId;
			model.dispatchedEvent = AndroidBillingStatusEvent.CONSUME_FAILED;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
			return;
		}

		// Both callbacks capture itemId from this call, so the result model records which item the
		// consume was for even if the Purchase is null.
		_billing.consumeItem(itemId, new AndroidBilling.ConsumeItemCallbacks() {
			@Override
			public void onConsumeFailed(IabResult result, Purchase purchase) {
				consumeItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.CONSUME_FAILED);
			}
			@Override
			public void onConsumeSucceeded(IabResult result, Purchase purchase) {
				consumeItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.CONSUME_SUCCEEDED);
			}
		});
	}
	
	/**
	 * Builds the result model under _lock and dispatches its event, which passes the filter only
	 * while ASYNC_CONSUME_ITEM is still flagged.
	 */
	private void consumeItem_FinishAsync(String itemId, IabResult result, Purchase purchase, AndroidBillingStatusEvent status) {
		synchronized (_lock) {
			
			AndroidBillingOperationResultModel model = createNextOperationModel();
			model.itemId = itemId;
			model.result = result;
			model.purchase = purchase;
			model.dispatchedEvent = status;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
		}
	}

	/**
	 * Drops a null event, and drops any event that does not match the flagged operation. In both
	 * cases the model stays in operationModels but ActionScript never learns its id.
	 */
	private void dispatchEventToAS3(AndroidBillingStatusEvent statusEvent, String id) {
		if (statusEvent == null) {
			AndroidBillingLogger.logError(TAG, "dispatchEventToAS3: Event is null; canceling dispatch...");
		} else if (!isEventRelatedToOperation(statusEvent)) {
			AndroidBillingLogger.logError(TAG, "dispatchEventToAS3: Status event '" + statusEvent.getCode() + "' is unrelated to current operation '" + _asyncOperation + "'; canceling dispatch...");
		} else {
			AndroidBillingLogger.logDebug(TAG, "dispatchEventToAS3: Dispatching status event '" + statusEvent.getCode() + "' to AS3...");
			String eventCode = statusEvent.getCode();
			// AIR delivers this to ActionScript as a status event, with the event code as its code
			// and the model id as its level.
			dispatchStatusEventAsync(eventCode, id);
		}
	}
	
	/**
	 * Lets at most one operation run at a time. A second start throws IllegalStateException, and
	 * callers turn that into a failure event.
	 */
	private void flagStartAsync(String operation) {
		if (_asyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + _asyncOperation + ") is in progress.");
		}
		_asyncOperation = operation;
		_asyncInProgress = true;
		AndroidBillingLogger.logDebug(TAG, "Starting async operation: " + operation);
	}

	/**
	 * Only the flag is cleared here. Starting the next queued request is done by FREFlagEndAsync.
	 */
	private void flagEndAsync() {
		AndroidBillingLogger.logDebug(TAG, "Ending async operation: " + _asyncOperation);
		_asyncOperation = "";
		_asyncInProgress = false;
	}
	
	/**
	 * Returns null unless the model exists and passes verifyDispatchedErrorEvent, so a successful
	 * result cannot be read as an error.
	 */
	private AndroidBillingErrorEvent getBillingErrorEvent(String id) {
		AndroidBillingOperationResultModel model = operationModels.get(id);
		
		AndroidBillingErrorEvent event;
		if (model != null && verifyDispatchedErrorEvent(model)) {
			event = new AndroidBillingErrorEvent();
			
			event.eventCode = getBillingEventCode(model);
			event.text      = getBillingErrorEventText(model);
			event.errorId   = getBillingErrorEventErrorId(model);
			event.itemId    = getBillingErrorEventItemId(model);			
		} else {
			event = null;
		}
		return event;
	}

	private String getBillingErrorEventText(AndroidBillingOperationResultModel model) {
		return model.result.getMessage();
	}

	private int getBillingErrorEventErrorId(AndroidBillingOperationResultModel model) {
		return model.result.getResponse();
	}
	
	/**
	 * Set only for events that involve a purchase. For a purchase failure created in a catch
	 * block, this is the id that was requested.
	 */
	private String getBillingErrorEventItemId(AndroidBillingOperationResultModel model) {
		String itemId = null;
		if (model.dispatchedEvent.involvesPurchase()) {
			itemId = model.itemId;
		}
		return itemId;
	}

	
	/**
	 * Returns null unless the model exists and passes verifyDispatchedEvent, which requires a
	 * successful result. Each getter below then reads only the fields that the event's kind
	 * guarantees.
	 */
	private AndroidBillingEvent getBillingEvent(String id) {
		AndroidBillingOperationResultModel model = operationModels.get(id);
		
		AndroidBillingEvent event;
		if (model != null && verifyDispatchedEvent(model)) {
			event = new AndroidBillingEvent();
			
			event.eventCode    = getBillingEventCode(model);
			event.itemDetails  = getBillingEventItemDetails(model);
			event.itemId       = getBillingEventItemId(model);
			event.jsonData     = getBillingEventJsonData(model);
			event.purchases    = getBillingEventPurchases(model);
			event.purchaseTime = getBillingEventPurchaseTime(model);
			event.purchaseToken = getBillingEventPurchaseToken(model);
			event.signature    = getBillingEventSignature(model);
		} else {
			event = null;
		}
		return event;
	}

	private String getBillingEventCode(AndroidBillingOperationResultModel model) {
		return model.dispatchedEvent.getCode();
	}

	/**
	 * verifyDispatchedEvent has already checked that the inventory is non-null for inventory
	 * events.
	 */
	private List<SkuDetails> getBillingEventItemDetails(AndroidBillingOperationResultModel model) {
		List<SkuDetails> itemDetails = null;
		if (model.dispatchedEvent.involvesInventory()) {
			itemDetails = model.inventory.getAllSkuDetails();
		}
		return itemDetails;
	}
	
	private String getBillingEventItemId(AndroidBillingOperationResultModel model) {
		String itemId = null;
		if (model.dispatchedEvent.involvesPurchase()) {
			itemId = model.itemId;
		}
		return itemId;
	}
	
	/**
	 * model.purchase is non-null here because verifyDispatchedEvent rejects purchase events
	 * without one.
	 */
	private String getBillingEventJsonData(AndroidBillingOperationResultModel model) {
		String jsonData = null;
		if (model.dispatchedEvent.involvesPurchase()) {
			jsonData = model.purchase.getOriginalJson();
		}
		return jsonData;
	}
	
	/**
	 * An inventory event yields every purchase in the inventory. A purchase event yields a
	 * one-element list. Any other event yields null.
	 */
	private List<Purchase> getBillingEventPurchases(AndroidBillingOperationResultModel model) {
		List<Purchase> purchases = null;
		if (model.dispatchedEvent.involvesInventory()) {
			purchases = model.inventory.getAllPurchases();
		} else if (model.dispatchedEvent.involvesPurchase()) {
			purchases = new ArrayList<Purchase>(1);
			purchases.add(0, model.purchase);
		}
		return purchases;
	}
	
	/**
	 * 0 means "no purchase" for events that do not involve a purchase.
	 */
	private long getBillingEventPurchaseTime(AndroidBillingOperationResultModel model) {
		long purchaseTime = 0;
		if (model.dispatchedEvent.involvesPurchase()) {
			purchaseTime = model.purchase.getPurchaseTime();
		}
		return purchaseTime;
	}
	
	private String getBillingEventPurchaseToken(AndroidBillingOperationResultModel model) {
		String purchaseToken = null;
		if (model.dispatchedEvent.involvesPurchase()) {
			purchaseToken = model.purchase.getToken();
		}
		return purchaseToken;
	}
	
	private String getBillingEventSignature(AndroidBillingOperationResultModel model) {
		String signature = null;
		if (model.dispatchedEvent.involvesPurchase()) {
			signature = model.purchase.getSignature();
		}
		return signature;
	}

	/**
	 * False when start was never called, or after stop has nulled the instance.
	 */
	private boolean isBillingServiceRunning() {
		return _billing != null && _billing.isServiceRunning();
	}

	private boolean isOperationInProgress() {
		return _billing != null && _billing.isOperationInProgress();
	}

	/**
	 * -1 stands for "no billing instance". Any other value comes from AndroidBilling.
	 */
	private int operationId() {
		return _billing != null ? _billing.operationId() : -1;
	}
	
	/**
	 * Returns false whenever no operation is flagged. A callback arriving after flagEndAsync, or
	 * for a different operation, is therefore dropped by dispatchEventToAS3.
	 */
	private boolean isEventRelatedToOperation(AndroidBillingStatusEvent event) {
		boolean relatedEvent = false;
		if (_asyncInProgress) {
			if (_asyncOperation.equals(ASYNC_CONSUME_ITEM)) {
				if (event.equals(AndroidBillingStatusEvent.CONSUME_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.CONSUME_FAILED)) {
					relatedEvent = true;
				}
			} else if (_asyncOperation.equals(ASYNC_LOAD_ITEM_DETAILS)) {
				if (event.equals(AndroidBillingStatusEvent.ITEM_DETAILS_LOADED) ||
					event.equals(AndroidBillingStatusEvent.ITEM_DETAILS_FAILED)) {
					relatedEvent = true;
				}
			} else if (_asyncOperation.equals(ASYNC_LOAD_PLAYER_INVENTORY)) {
				if (event.equals(AndroidBillingStatusEvent.INVENTORY_LOADED) ||
					event.equals(AndroidBillingStatusEvent.INVENTORY_FAILED)) {
					relatedEvent = true;
				}
			} else if (_asyncOperation.equals(ASYNC_PURCHASE_ITEM)) {
				if (event.equals(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.PURCHASE_FAILED)) {
					relatedEvent = true;
				}
			} else if (_asyncOperation.equals(ASYNC_PURCHASE_SUBSCRIPTION_ITEM)) {
				if (event.equals(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.PURCHASE_FAILED)) {
					relatedEvent = true;
				}
			} else if (_asyncOperation.equals(ASYNC_START_BILLING_SERVICE)) {
				if (event.equals(AndroidBillingStatusEvent.SERVICE_READY) ||
					event.equals(AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED)) {
					relatedEvent = true;
				}
			}
		}
		return relatedEvent;
	}

	private void launchProductPage() {
		Activity activity = getActivity();
		String packageName = activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		activity.startActivity(intent);		
	}
	
	/**
	 * Unlike consumeItem, there is no duplicate check here. The limit of 5 counts every queued
	 * request, of any kind.
	 */
	private void loadItemDetails(final List<String> detailsItemIds) {
		// Queue only while fewer than 5 requests wait; otherwise fall through and fail as busy
		if( _asyncInProgress && operationRequestsQueue.size() < 5 ){
			AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: operationRequestsQueue loadItemDetails.");
			AndroidBillingOperationRequestModel model = AndroidBillingOperationRequestModel.createItemDetails(detailsItemIds);
			// push inserts at the front of the deque, the same end that flagEndAsync reads from.
			operationRequestsQueue.push(model);
			
			return;
		}
		
		Objects.requireNonNull(_billing, "Billing is null.");
		try {
			// This is reached when an operation is flagged and 5 or more requests already wait.
			// The caller then gets ITEM_DETAILS_FAILED with response code -1008.
			flagStartAsync(ASYNC_LOAD_ITEM_DETAILS);
		} catch (Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());
			model.inventory = null;
			model.dispatchedEvent = AndroidBillingStatusEvent.ITEM_DETAILS_FAILED;
			
			// Sent past the operation filter: this failure answers the call just made.
			dispatchStatusEventAsync(model.dispatchedEvent.getCode(), model.id);
			return;
		}

		_billing.loadItemDetails(detailsItemIds, new AndroidBilling.LoadItemDetailsCallbacks() {
			@Override
			public void onLoadItemDetailsFailed(IabResult result, Inventory inventory) {
				loadItemDetails_FinishAsync(result, inventory, AndroidBillingStatusEvent.ITEM_DETAILS_FAILED);
			}
			@Override
			public void onLoadItemDetailsSucceeded(IabResult result, Inventory inventory) {
				loadItemDetails_FinishAsync(result, inventory, AndroidBillingStatusEvent.ITEM_DETAILS_LOADED);
			}
		});
	}

	private void loadItemDetails_FinishAsync(IabResult result, Inventory inventory, AndroidBillingStatusEvent status) {
		synchronized (_lock) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = result;
			model.inventory = inventory;
			model.dispatchedEvent = status;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
		}
	}

	/**
	 * Never queued. If any operation is flagged, the caller gets INVENTORY_FAILED straight away
	 * instead of waiting.
	 */
	private void loadPlayerInventory(boolean loadSkuDetails, List<String> detailsItemIds) {
		Objects.requireNonNull(_billing, "Billing is null.");
		try {
			flagStartAsync(ASYNC_LOAD_PLAYER_INVENTORY);
		} catch(Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());
			model.inventory = null;
			model.dispatchedEvent = AndroidBillingStatusEvent.INVENTORY_FAILED;
			
			// Sent past the operation filter: this failure answers the call just made.
			dispatchStatusEventAsync(model.dispatchedEvent.getCode(), model.id);
			return;
		}

		_billing.loadInventory(loadSkuDetails, detailsItemIds, new AndroidBilling.LoadPlayerInventoryCallbacks() {
			@Override
			public void onLoadInventoryFailed(IabResult result, Inventory inventory) {
				loadPlayerInventory_FinishAsync(result, inventory, AndroidBillingStatusEvent.INVENTORY_FAILED);
			}
			@Override
			public void onLoadInventorySucceeded(IabResult result, Inventory inventory) {
				loadPlayerInventory_FinishAsync(result, inventory, AndroidBillingStatusEvent.INVENTORY_LOADED);
			}
		});
	}

	private void loadPlayerInventory_FinishAsync(IabResult result, Inventory inventory, AndroidBillingStatusEvent status) {
		synchronized (_lock) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = result;
			model.inventory = inventory;
			model.dispatchedEvent = status;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
		}
	}

	/**
	 * While an operation is flagged, the purchase is always queued, with no limit and no duplicate
	 * check. It runs when flagEndAsync reaches it.
	 */
	private void purchaseItem(final String itemId, String payload) {
		if( _asyncInProgress ){
			AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: operationRequestsQueue purchaseItem.");
			AndroidBillingOperationRequestModel model = AndroidBillingOperationRequestModel.createPurchaseItem(itemId, payload);
			operationRequestsQueue.addFirst(model);
			
			return;	
		}

		Objects.requireNonNull(_billing, "Billing is null.");
		try {
			flagStartAsync(ASYNC_PURCHASE_ITEM);
		} catch (Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());
			model.itemId = itemId;
			model.purchase = null;
			model.dispatchedEvent = AndroidBillingStatusEvent.PURCHASE_FAILED;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
			return;
		}

		_billing.purchaseItem(itemId, payload, new AndroidBilling.PurchaseItemCallbacks() {
			@Override
			public void onPurchaseFailed(IabResult result, Purchase purchase) {
				purchaseItem_FinishAsync(result, purchase, itemId, AndroidBillingStatusEvent.PURCHASE_FAILED);
			}
			@Override
			public void onPurchaseSucceeded(IabResult result, Purchase purchase) {
				purchaseItem_FinishAsync(result, purchase, itemId, AndroidBillingStatusEvent.PURCHASE_SUCCEEDED);
			}
		});
	}

	private void purchaseItem_FinishAsync(IabResult result, Purchase purchase, String itemId, AndroidBillingStatusEvent status) {
		synchronized (_lock) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = result;
			model.itemId = itemId;
			model.purchase = purchase;
			model.dispatchedEvent = status;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);					
		}
	}


	/**
	 * Mirrors purchaseItem, but flags ASYNC_PURCHASE_SUBSCRIPTION_ITEM and uses the subscription
	 * purchase call. Queued entries are replayed through this method.
	 */
	private void purchaseSubscriptionItem(final String itemId, String payload) {
		if( _asyncInProgress ){
			AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: operationRequestsQueue purchaseItem.");
			AndroidBillingOperationRequestModel model = AndroidBillingOperationRequestModel.createPurchaseSubItem(itemId, payload);
			operationRequestsQueue.addFirst(model);
			
			return;	
		}
		
		Objects.requireNonNull(_billing, "Billing is null.");
		try {
			flagStartAsync(ASYNC_PURCHASE_SUBSCRIPTION_ITEM);
		} catch (Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());
			model.purchase = null;
			model.itemId = itemId;
			model.dispatchedEvent = AndroidBillingStatusEvent.PURCHASE_FAILED;
			
			dispatchEventToAS3(model.dispatchedEvent, model.id);
			return;
		}

		// The callbacks build their models inline under _lock rather than through
		// purchaseItem_FinishAsync, with the same fields and events.
		_billing.purchaseSubscriptionItem(itemId, payload, new AndroidBilling.PurchaseItemCallbacks() {
			@Override
			public void onPurchaseFailed(IabResult result, Purchase purchase) {
				synchronized (_lock) {
					AndroidBillingOperationResultModel model = createNextOperationModel();
					
					model.result = result;
					model.purchase = purchase;
					model.itemId = itemId;
					model.dispatchedEvent = AndroidBillingStatusEvent.PURCHASE_FAILED;
					
					dispatchEventToAS3(model.dispatchedEvent, model.id);				
				}
			}
			
			@Override
			public void onPurchaseSucceeded(IabResult result, Purchase purchase) {
				synchronized (_lock) {
					AndroidBillingOperationResultModel model = createNextOperationModel();
					
					model.result = result;
					model.purchase = purchase;
					model.itemId = itemId;
					model.dispatchedEvent = AndroidBillingStatusEvent.PURCHASE_SUCCEEDED;
					
					dispatchEventToAS3(model.dispatchedEvent, model.id);				
				}
			}
		});
	}

	/**
	 * Needs _billing to be set already. FREStartBillingService creates it just before calling
	 * this, unless another operation is flagged.
	 */
	private void startBillingService(String publicKey) {
		try {
			flagStartAsync(ASYNC_START_BILLING_SERVICE);
		} catch (Exception ex) {
			AndroidBillingOperationResultModel model = createNextOperationModel();
			
			model.result = new IabResult(-1008, ex.getMessage());			
			model.dispatchedEvent = AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED;
			
			// Sent past the operation filter: this failure answers the call just made.
			dispatchStatusEventAsync(model.dispatchedEvent.getCode(), model.id);
			return;
		}

		// On success SERVICE_READY is dispatched; on failure, SERVICE_NOT_SUPPORTED. Both carry
		// the IabResult from AndroidBilling.
		_billing.startBillingService(publicKey, new AndroidBilling.StartBillingServiceCallbacks() {
			@Override
			public void onStartBillingServiceFailed(IabResult result) {
				AndroidBillingOperationResultModel model = createNextOperationModel();
				
				model.result = result;
				model.dispatchedEvent = AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED;
				
				dispatchEventToAS3(model.dispatchedEvent, model.id);
			}
			@Override
			public void onStartBillingServiceSucceeded(IabResult result) {
				AndroidBillingOperationResultModel model = createNextOperationModel();
				
				model.result = result;
				model.dispatchedEvent = AndroidBillingStatusEvent.SERVICE_READY;
				
				dispatchEventToAS3(model.dispatchedEvent, model.id);
			}
		});
	}
	
	/**
	 * Requires a defined event and a result that reports failure. Purchase events also need an
	 * item id, because the error's itemId is read from the model.
	 */
	private boolean verifyDispatchedErrorEvent(AndroidBillingOperationResultModel model) {
		boolean valid = false;
		if (model.dispatchedEvent == null || model.dispatchedEvent.equals(AndroidBillingStatusEvent.UNDEFINED)) {
			AndroidBillingLogger.logError(TAG, "Dispatched status event is null or undefined.");
		} else if (model.result == null) {
			AndroidBillingLogger.logError(TAG, "Result is null.");
		} else if (!model.result.isFailure()) {
			AndroidBillingLogger.logError(TAG, "Result is not failure.");
		} else if (model.dispatchedEvent.involvesPurchase() && model.itemId == null) {
			AndroidBillingLogger.logError(TAG, "ItemId is null.");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Requires a defined event and a successful result. After that, the required fields depend on
	 * the event's kind.
	 */
	private boolean verifyDispatchedEvent(AndroidBillingOperationResultModel model) {
		boolean valid = false;
		if (model.dispatchedEvent == null || model.dispatchedEvent.equals(AndroidBillingStatusEvent.UNDEFINED)) {
			AndroidBillingLogger.logError(TAG, "Dispatched status event is null or undefined.");
		} else if (model.result == null) {
			AndroidBillingLogger.logError(TAG, "Result is null.");
		} else if (!model.result.isSuccess()) {
			AndroidBillingLogger.logError(TAG, "Result is not success.");
		} else {
			// Inventory events are checked first, so an event that involves both inventory and a
			// purchase only needs a non-null inventory.
			if (model.dispatchedEvent.involvesInventory()) {
				if (model.inventory == null) {
					AndroidBillingLogger.logError(TAG, "Inventory is null.");
				} else {
					valid = true;
				}
			} else if (model.dispatchedEvent.involvesPurchase()) {
				if (model.itemId == null) {
					AndroidBillingLogger.logError(TAG, "ItemId is null.");
				} else if (model.purchase == null) {
					AndroidBillingLogger.logError(TAG, "Purchase is null.");
				} else {
					valid = true;
				}
			} else {
				// Events that involve neither inventory nor a purchase carry only the result, so a
				// success is enough.
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Returns ERROR_SERVICE_NOT_RUNNING when the service is not running, and leaves _billing
	 * unchanged in that case. Otherwise it stops the service and drops the instance.
	 */
	private class FREStopBillingService extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREStopBillingService: Entered from ActionScript.");
			synchronized(_lock) {
				
				ResultCode code = ResultCode.SUCCESS;
				if (!isBillingServiceRunning()) {
					code = ResultCode.ERROR_SERVICE_NOT_RUNNING;
				} else if (_billing != null) {
					_billing.stopBillingService();
					_billing = null;
				}
				
				
				AndroidBillingResult result = new AndroidBillingResult(code, null, null);
				return result.toFREObject();
			}
		}
	}

	/**
	 * Returns ERROR_SERVICE_ALREADY_STARTED if the service is already running. Otherwise it
	 * returns SUCCESS once the start has been requested; the real outcome arrives later as
	 * SERVICE_READY or SERVICE_NOT_SUPPORTED.
	 */
	private class FREStartBillingService extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREStartBillingService: Entered from ActionScript.");
			synchronized(_lock) {
				
				ResultCode code = ResultCode.SUCCESS;
				if (isBillingServiceRunning()) {
					code = ResultCode.ERROR_SERVICE_ALREADY_STARTED;
				} else {
					// The first argument is the public key passed to
					// AndroidBilling.startBillingService.
					String publicKey = asString(args[0]);
					Activity activity = getActivity();
					Context applicationContext = activity.getApplicationContext();
	
					// While another operation is flagged the start is refused, so the billing that
					// operation runs on is kept.
					if (!_asyncInProgress) {
						_billing = new AndroidBilling(applicationContext);
					}
	
					startBillingService(publicKey);
				}
				
				AndroidBillingResult result = new AndroidBillingResult(code, null, null);
				return result.toFREObject();
			}
		}
	}
	
	private class FREPurchaseSubscriptionItem extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREPurchaseSubscriptionItem: Entered from ActionScript.");
			synchronized(_lock) {
				String itemId = asString(args[0]);
				String payload = asString(args[1]);

				purchaseSubscriptionItem(itemId, payload);

				// The default result only reports that the call was accepted, including when the
				// request was just queued. The purchase outcome comes as an event.
				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}
	
	private class FREPurchaseItem extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREPurchaseItem: Entered from ActionScript.");
			synchronized(_lock) {
				String itemId = asString(args[0]);
				String payload = asString(args[1]);

				purchaseItem(itemId, payload);

				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}
	
	private class FRELogErrorFromAS3 extends AndroidBillingFunction 
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			return null;
		}
	}

	private class FRELogDebugFromAS3 extends AndroidBillingFunction 
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			return null;
		}
	}

	/**
	 * The first argument says whether SKU details are loaded too. The second is the list of item
	 * ids to load details for.
	 */
	private class FRELoadPlayerInventory extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FRELoadPlayerInventory: Entered from ActionScript.");
			synchronized(_lock) {
				boolean loadSkuDetails = asBool(args[0]);
				List<String> detailsItemIds = asStringList(args[1]);

				loadPlayerInventory(loadSkuDetails, detailsItemIds);

				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}

	/**
	 * The single argument is the list of item ids. The call returns at once whether the request
	 * was started, queued or failed.
	 */
	public class FRELoadItemDetails extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FRELoadItemDetails: Entered from ActionScript.");
			synchronized(_lock) {
				List<String> detailsItemIds = asStringList(args[0]);

				loadItemDetails(detailsItemIds);

				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}

	private class FRELaunchProductPage extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FRELaunchProductPage: Entered from ActionScript.");
			synchronized(_lock) {
				launchProductPage();
				
				AndroidBillingResult result = new AndroidBillingResult(ResultCode.SUCCESS, null, null);
				return result.toFREObject();
			}
		}
	}
	
	/**
	 * Not logged, unlike most entry points, and returns a plain int rather than an
	 * AndroidBillingResult.
	 */
	private class FREOperationId extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			synchronized(_lock) {
				int operationId = operationId();
				return freInt(operationId);
			}
		}
	}

	private class FREIsOperationInProgress extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREIsOperationInProgress: Entered from ActionScript.");
			synchronized(_lock) {
				boolean inProgress = isOperationInProgress();
				AndroidBillingLogger.logDebug(TAG, "FREIsOperationInProgress: Returning '" + inProgress + "' to ActionScript...");
				return freBool(inProgress);
			}
		}
	}

	private class FREIsBillingServiceRunning extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREIsBillingServiceRunning: Entered from ActionScript.");
			synchronized(_lock) {
				boolean isRunning = isBillingServiceRunning();
				AndroidBillingLogger.logDebug(TAG, "FREIsBillingServiceRunning: Returning '" + isRunning + "' to ActionScript...");
				return freBool(isRunning);
			}
		}
	}

	/**
	 * Reads a successful result by the id from a status event's level. It returns null if the id
	 * is unknown, already fetched, or not a success.
	 */
	private class FREGetBillingEvent extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREGetBillingEvent: Entered from ActionScript.");
			synchronized(_lock) {
				String statusId = asString(args[0]);
				
				AndroidBillingEvent statusEvent = getBillingEvent(statusId);
				// Removing after reading means each id can be fetched only once; a second request
				// for the same id finds no model and returns null.
				clearBillingEvent(statusId);
				
				return statusEvent != null ? statusEvent.toFREObject() : null;
			}
		}
	}

	/**
	 * Like FREGetBillingEvent, but for failed results. It also removes the model, so it competes
	 * with FREGetBillingEvent for the same id.
	 */
	private class FREGetBillingErrorEvent extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREGetBillingErrorEvent: Entered from ActionScript.");
			synchronized(_lock) {
				String statusId = asString(args[0]);
				
				AndroidBillingErrorEvent errorEvent = getBillingErrorEvent(statusId);
				clearBillingEvent(statusId);
				
				return errorEvent != null ? errorEvent.toFREObject() : null;
			}
		}
	}

	/**
	 * ActionScript must call this after handling each result. Until it does, every later consume,
	 * item-details or purchase request is queued.
	 */
	private class FREFlagEndAsync extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREFlagEndAsync: Entered from ActionScript.");
			synchronized(_lock) {
			
				flagEndAsync();
				// Starts at most one waiting request per call. The flag has just been cleared, so
				// the replayed method starts it instead of queuing it again; an entry of any other
				// operation is removed without running.
				if( operationRequestsQueue.size() > 0 ){
					AndroidBillingOperationRequestModel model = operationRequestsQueue.getFirst();
					operationRequestsQueue.removeFirst();
					
					if( model.operation == Operation.LOAD_ITEM_DETAILS ){
						loadItemDetails(model.detailsItemIds);
					} 
					else if( model.operation == Operation.CONSUME_ITEM ) {
						consumeItem(model.itemId);
					} 
					else if( model.operation == Operation.PURCHASE_ITEM ) {
						purchaseItem(model.itemId, model.payload);
					}else if( model.operation == Operation.PURCHASE_SUBSCRIPTION_ITEM ) {
						purchaseSubscriptionItem(model.itemId, model.payload);
					} 
				}
				
				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}
	
	/**
	 * The single argument is the item id to consume. A duplicate of a consume that is already
	 * queued is dropped silently.
	 */
	private class FREConsumeItem extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREConsumeItem: Entered from ActionScript.");
			synchronized(_lock) {
				String itemId = asString(args[0]);

				AndroidBillingLogger.logDebug(TAG, "FREConsumeItem: itemId='" + itemId + "'");

				consumeItem(itemId);

				AndroidBillingResult result = new AndroidBillingResult();
				return result.toFREObject();
			}
		}
	}

	/**
	 * Answers without starting an operation. With no billing instance it returns NULL_REFERENCE
	 * with false as the value, so callers must check the code and not only the boolean.
	 */
	private class FREAreSubscriptionsSupported extends AndroidBillingFunction
	{
		public FREObject call(FREContext context, FREObject[] args) {
			AndroidBillingLogger.logDebug(TAG, "FREAreSubscriptionsSupported: Entered from ActionScript.");
			synchronized(_lock) {

				AndroidBillingResult result;
				if(_billing == null)	
					result = new AndroidBillingResult(ResultCode.NULL_REFERENCE, "Billing is null.", freBool(false));
				else
					result = new AndroidBillingResult(ResultCode.SUCCESS, null, freBool(_billing.areSubscriptionsSupported()));
				
				return result.toFREObject();
			}
		}
	}
	
	
}
