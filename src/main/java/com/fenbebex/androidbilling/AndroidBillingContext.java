package com.fenbebex.androidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.IabResult;
import com.melravo.androidbilling.util.Inventory;
import com.melravo.androidbilling.util.Purchase;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Defines the AndroidBilling Context. It instantiates the AndroidBilling
 * class of the native package, and defines the functions that are available
 * to call on the AndroidBilling object in the AS3 bridge.
 */

public class AndroidBillingContext extends FREContext
{
//-----------------------------------------------------------
/**
 * Constants.
 */
	/**
	 * Defines the async operations that can be performed.
	 */
	private static final String ASYNC_CONSUME_ITEM					= "consumeItem";
	/**
	 * Each value also matches the AS3 function name registered for it in getFunctions.
	 */
	private static final String ASYNC_LOAD_ITEM_DETAILS				= "loadItemDetails";
	private static final String ASYNC_LOAD_PLAYER_INVENTORY			= "loadPlayerInventory";
	private static final String ASYNC_PURCHASE_ITEM					= "purchaseItem";
	private static final String ASYNC_PURCHASE_SUBSCRIPTION_ITEM	= "purchaseSubscriptionItem";
	private static final String ASYNC_START_BILLING_SERVICE			= "startBillingService";

	
	
//-----------------------------------------------------------
/**
 * Members.
 */
	private Object _lock = new Object();					// Object used to sync functions for use in threads.

	/**
	 * Starts as UNDEFINED, so both event getters return null until the first event is dispatched.
	 */
	private AndroidBillingStatusEvent _dispatchedEvent = AndroidBillingStatusEvent.UNDEFINED;
															// Type of the event that was last recorded.
	private IabResult _result = null;						// Result of the operation that was last recorded.
	private Inventory _inventory = null;					// Item inventory (from loaded items, or all owned items) that was retreived in the last inventory operation.
	private Purchase _purchase = null;						// The purchase that was completed in the last async operation. The "itemId" in other functions corresponds to this purchase's productId/sku.
	private String _itemId = null;							// ID of the item associated with the last purchase operation. Corresponds to this purchase's productId/sku (used to more easily return item details than to always search by id on the getter functions).

	private AndroidBilling _billing = null;					// Field for the AndroidBilling object. All billing calls are handled through this object.
	/**
	 * Set only by flagStartAsync and cleared only by flagEndAsync, which AS3 calls; no completion
	 * callback clears it. It therefore stays true after the result event until AS3 acknowledges
	 * it, and any start attempted before then is rejected.
	 */
	private boolean _asyncInProgress = false;				// Flag to indicate whether or not an async operation is in progress. (Async operations are those operations that set up a listener and make a call that takes some time to complete. on completion of the operation, the listeners that were initially set up are called. That's why this field named "_asyncInProgress.")
	String _asyncOperation = "";							// Code that indicates what async method was last performed.


	
//-----------------------------------------------------------
/**
 * Creates the collection of functions for the AndroidBillingExtension.
 * 
 * @return
 * a map of names and AS3 commands that are exposed to the
 * AS3-side AndroidBilling object.
 */

	// This must match the FREContext definition.
	public Map<String, FREFunction> getFunctions()
	{
		// Initialize the map that stores all of the AS3-exposed functions for our package.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Add the fuctions that will be available to AS3, and the instances
		// of the FREFunction that will implement methods for each.
		// These names must match the function names called from the AS3 side.
		functionMap.put("areSubscriptionsSupported"		, new FREAreSubscriptionsSupported());		// Determines whether or not the app supports subscriptions, for purchase and/or querying. WARNING: synchronous.

		functionMap.put("consumeItem"					, new FREConsumeItem());					// Consumes a purchased item. WARNING: async.
		// Must be called after each async result has been handled, or every later async call is
		// rejected.
		functionMap.put("flagEndAsync"					, new FREFlagEndAsync());					// Notifies AndroidBilling that it's ok to perform another async operation. WARNING: synchronous.
		// Both getters read and then clear the same stored data, so only one of them returns data
		// for a given event.
		functionMap.put("getBillingErrorEvent"			, new FREGetBillingErrorEvent());			// Returns event data for info on the occurred non-success statuses. Returns a new Object containing: method code, error text, error code, item id. Returns no data if the operation was a success.
		functionMap.put("getBillingEvent"				, new FREGetBillingEvent());				// Returns event data for info on the occurred status. Returns a new Object containing: method code, list of all loaded item details, list of all owned purchases, new purchase (item id), new purchase (json data), new purchase (purchase time), new purchase (token ID), new purchase (signature)
		functionMap.put("isBillingServiceRunning"		, new FREIsBillingServiceRunning());		// Determines whether the billing service is running. WARNING: synchronous.
		functionMap.put("isOperationInProgress"			, new FREIsOperationInProgress());			// Determines whether an async operation was started, but did not complete. WARNING: synchronous.
		functionMap.put("launchProductPage"				, new FRELaunchProductPage());				// Launches the app store to view the product's details page. WARNING: synchronous.
		functionMap.put("loadItemDetails"				, new FRELoadItemDetails());				// Gets the details for a collection of items. WARNING: async.
		functionMap.put("loadPlayerInventory"			, new FRELoadPlayerInventory());			// Gets the details for a collection of items, and for the player's purchased items. WARNING: async.
		functionMap.put("logDebugFromAS3"				, new FRELogDebugFromAS3());				// Does nothing.
		functionMap.put("logErrorFromAS3"				, new FRELogErrorFromAS3());				// Does nothing.
		functionMap.put("purchaseItem"					, new FREPurchaseItem());					// Launches the store "buy" UI. WARNING: async.
		functionMap.put("purchaseSubscriptionItem"		, new FREPurchaseSubscriptionItem());		// Launches the store "buy" UI, for a subscription purchase. WARNING: async.
		// Creates the billing object. Every other billing call assumes it exists.
		functionMap.put("startBillingService"			, new FREStartBillingService());				// Starts the billing service service. WARNING: async.
		functionMap.put("stopBillingService"			, new FREStopBillingService());				// Stops the billing service service. Must call startBillingService() before performing any other billing operations. WARNING: synchronous.

		return functionMap;
	}
	

//-----------------------------------------------------------
/**
 * Disposes of the context, stopping the billing service if one was created.
 */

	// This must match the FREContext definition.
	public void dispose()
	{
		if (_billing != null)
		{
			_billing.stopBillingService();
		}
	}
	
//-----------------------------------------------------------
/**
 * Sets all of the associated event context fields back to default
 * values.
 */

	// Called after the event data has been retrieved from the AS3 side.
	private void clearBillingEvent()
	{
		// UNDEFINED, not null, so the verify methods fail on the UNDEFINED check and the getters
		// return null.
		_dispatchedEvent	= AndroidBillingStatusEvent.UNDEFINED;
		_result				= null;
		_inventory			= null;
		_purchase			= null;
		_itemId				= null;
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to consume an item. If another async
 * operation is already in progress, a CONSUME_FAILED event is
 * dispatched instead.
 * 
 * @param itemId the purchased item's id (sku).
 */

	private void consumeItem(String itemId)
	{
		Objects.requireNonNull(_billing, "Billing is null.");
		try
		{
			flagStartAsync(ASYNC_CONSUME_ITEM);
		}catch(Exception e)
		{
			// A refusal whose event is dropped leaves the pending event's data alone.
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.CONSUME_FAILED))
			{
				return;
			}
			// The -1008 response code is shared by every start rejected because another async
			// operation is flagged. The thrown message, naming both operations, becomes the error
			// text.
			_result		= new IabResult(-1008, e.getMessage());
			_purchase	= null;
			_itemId		= itemId;
			dispatchEventToAS3(AndroidBillingStatusEvent.CONSUME_FAILED);
			return;
		}

		// The anonymous callbacks capture itemId, so the parameter must stay effectively final.
		_billing.consumeItem(
			itemId,
			new AndroidBilling.ConsumeItemCallbacks()
			{
				public void onConsumeFailed(IabResult result, Purchase purchase)
				{
					consumeItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.CONSUME_FAILED);
				}

				public void onConsumeSucceeded(IabResult result, Purchase purchase)
				{
					consumeItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.CONSUME_SUCCEEDED);
				}
			}
		);
	}

	// Method called by async callback after async item consume has been performed.
	private void consumeItem_FinishAsync(String itemId, IabResult result, Purchase purchase, AndroidBillingStatusEvent event)
	{
		// Callbacks can arrive on another thread. Holding the same lock the FRE calls use keeps
		// these three writes and the dispatch from interleaving with a getter reading them.
		synchronized(this._lock)
		{
			_itemId		= itemId;
			_result		= result;
			_purchase	= purchase;

			dispatchEventToAS3(event);
		}
	}

	
//-----------------------------------------------------------
/**
 * Wrapper for the dispatchStatusEventAsync() function of the
 * FREContext class. The event is only dispatched if it belongs
 * to the async operation in progress.
 * 
 * @param event the type of the event.
 * 
 * @see com.fenbebex.androidbilling.AndroidBillingEvent
 */

	private void dispatchEventToAS3(AndroidBillingStatusEvent event)
	{
		// Events outside the family of the flagged operation are dropped here. The fields the
		// caller just wrote stay set, but _dispatchedEvent keeps its old value, so the getters
		// still describe the last event that was actually dispatched.
		if (event == null || !isEventRelatedToOperation(event))
		{
			return;
		}

		// This is recorded before the status event goes out, so when AS3 reacts by calling
		// getBillingEvent or getBillingErrorEvent, the getters already see the new event type.
		_dispatchedEvent = event;

		String code			= event.getCode();
		String level		= event.getLevel();

		dispatchStatusEventAsync(code, level);
	}


//-----------------------------------------------------------
/**
 * Starts an async operation, and ensures that no other async
 * operation has already started. If so, an exception is thrown.
 * 
 * @param operation the code of the async operation.
 * 
 * @throws IllegalStateException if an async operation is already
 * in progress, and the AS3 layer didn't flag the end of the
 * operation before trying a new one.
 * 
 * @see com.fenbebex.androidbilling.AndroidBillingContext
 */

	private void flagStartAsync(String operation)
	{
		// Throws rather than returning a flag; every caller catches this and turns it into that
		// operation's failure event.
		if(_asyncInProgress == true)
		{
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + _asyncOperation + ") is in progress.");
		}
		else
		{
			// The operation name must equal one of the ASYNC_ constants. isEventRelatedToOperation
			// matches it by string equality, and an unknown name lets no event through.
			_asyncOperation = operation;
			_asyncInProgress = true;
		}
	}

	
//-----------------------------------------------------------
/**
 * Flags the end of an async operation.
 */

	private void flagEndAsync()
	{
		// Empty string rather than null, so equals() checks on the operation name never meet a
		// null.
		_asyncOperation = "";
		_asyncInProgress = false;
	}

	
//-----------------------------------------------------------
/**
 * Gets an AndroidBillingErrorEvent for the last-dispatched status event.
 * 
 * @return the collection of last-dispatched event data for the
 * last dispatched ERROR event. Is null if the event is undefined,
 * or if the dispatched event was not an error event.
 * 
 * @see com.fenbebex.androidbilling.AndroidBillingErrorEvent
 */

	private AndroidBillingErrorEvent getBillingErrorEvent()
	{
		AndroidBillingErrorEvent billingEvent = null;

		if (!verifyDispatchedErrorEvent())
		{
			return billingEvent;
		}

		billingEvent = new AndroidBillingErrorEvent();
		billingEvent.eventCode		= getBillingErrorEventCode();
		billingEvent.text			= getBillingErrorEventText();
		billingEvent.errorId		= getBillingErrorEventErrorId();
		billingEvent.itemId			= getBillingErrorEventItemId();

		return billingEvent;
	}

	// Gets the event code.
	private String getBillingErrorEventCode()
	{
		// Safe to dereference only because verifyDispatchedErrorEvent has already excluded a null
		// event.
		String eventCode = _dispatchedEvent.getCode();

		return eventCode;
	}

	// Gets the error text.
	private String getBillingErrorEventText()
	{
		// _result is known to be non-null and a failure at this point.
		String text = _result.getMessage();

		return text;
	}

	// Gets the error's ID.
	private int getBillingErrorEventErrorId()
	{
		int errorId = _result.getResponse();

		return errorId;
	}

	// Gets the purchased item's ID, if this event involves a purchase.
	private String getBillingErrorEventItemId()
	{
		String itemId = null;

		// Null for events that don't involve a purchase, so AS3 can tell that the id doesn't
		// apply. It does not mean the id was missing.
		if (_dispatchedEvent.involvesPurchase())
		{
			itemId = _itemId;
		}

		return itemId;
	}


//-----------------------------------------------------------
/**
 * Gets an AndroidBillingEvent for the last-dispatched status event.
 * 
 * @return the collection of last-dispatched event data for the
 * last dispatched [generic] event. Is null if the dispatched
 * event was an error event, or if the event is undefined.
 * 
 * @see com.fenbebex.androidbilling.AndroidBillingEvent
 */

	private AndroidBillingEvent getBillingEvent()
	{
		AndroidBillingEvent billingEvent = null;

		if (!verifyDispatchedEvent())
		{
			return billingEvent;
		}

		billingEvent = new AndroidBillingEvent();
		billingEvent.eventCode		= getBillingEventCode();
		billingEvent.itemDetails	= getBillingEventItemDetails();
		billingEvent.itemId			= getBillingEventItemId();
		billingEvent.jsonData		= getBillingEventJsonData();
		billingEvent.purchases		= getBillingEventPurchases();
		billingEvent.purchaseTime	= getBillingEventPurchaseTime();
		billingEvent.purchaseToken	= getBillingEventPurchaseToken();
		billingEvent.signature		= getBillingEventSignature();
		
		return billingEvent;
	}

	// Gets the event code.
	private String getBillingEventCode()
	{
		String eventCode = _dispatchedEvent.getCode();

		return eventCode;
	}

	// Gets the item details from the last inventory operation (if applicable).
	private List<SkuDetails> getBillingEventItemDetails()
	{
		List<SkuDetails> itemDetails = null;

		if (_dispatchedEvent.involvesInventory())
		{
			// _inventory is guaranteed non-null here by verifyDispatchedEvent.
			itemDetails = _inventory.getAllSkuDetails();
		}

		return itemDetails;
	}

	// Gets the item ID of the last purchase operation (if applicable).
	private String getBillingEventItemId()
	{
		String itemId = null;

		if (_dispatchedEvent.involvesPurchase())
		{
			itemId = _itemId;
		}

		return itemId;
	}

	// Gets the JSON data of the last purchase operation (if applicable).
	private String getBillingEventJsonData()
	{
		String jsonData = null;

		if (_dispatchedEvent.involvesPurchase())
		{
			// _purchase is guaranteed non-null for purchase events by verifyDispatchedEvent.
			jsonData = _purchase.getOriginalJson();
		}

		return jsonData;
	}

	// Gets an array of all purchases from the last inventory operation (if applicable). Alternatively, for non-inventory operations where a purchase occurred or was attempted, the array will contain the completed/attempted individual purchase.
	private List<Purchase> getBillingEventPurchases()
	{
		List<Purchase> purchases = null;

		// Inventory is checked first, so an event that involves both inventory and a purchase
		// returns every owned purchase rather than one. A single purchase event yields a
		// one-element list, which can hold null when the purchase failed.
		if (_dispatchedEvent.involvesInventory())
		{
			purchases = _inventory.getAllPurchases();
		}
		else if (_dispatchedEvent.involvesPurchase())
		{
			// Wrap the single purchase in a list.
			purchases = new ArrayList<Purchase>(1);
			// Return a single-length array.
			purchases.add(0, _purchase);
		}

		return purchases;
	}

	// Gets the purchase time of the last purchase (if applicable).
	private long getBillingEventPurchaseTime()
	{
		// Events that don't involve a purchase report 0 rather than null, because the field is a
		// primitive long.
		long purchaseTime = 0;

		if (_dispatchedEvent.involvesPurchase())
		{
			purchaseTime = _purchase.getPurchaseTime();
		}

		return purchaseTime;
	}

	// Gets the token ID of the last purchase (if applicable).
	private String getBillingEventPurchaseToken()
	{
		String purchaseToken = null;

		if (_dispatchedEvent.involvesPurchase())
		{
			purchaseToken = _purchase.getToken();
		}

		return purchaseToken;
	}

	// Gets the signature of the last purchase (if applicable).
	private String getBillingEventSignature()
	{
		String signature = null;

		if (_dispatchedEvent.involvesPurchase())
		{
			signature = _purchase.getSignature();
		}

		return signature;
	}

	
//-----------------------------------------------------------
/**
 * Determines whether the billing service is running.
 * 
 * @return whether the billing service is running.
 */

	private boolean isBillingServiceRunning()
	{
		// False whenever no billing object exists, both before the first start and after a stop.
		return (_billing != null && _billing.isServiceRunning());
	}


//-----------------------------------------------------------
/**
 * Determines whether a billing operation is in progress.
 * 
 * @return true if an operation is in progress, false if it isn't.
 */

	private boolean isOperationInProgress()
	{
		// This asks the billing object for its own state. It is separate from _asyncInProgress,
		// which can stay true after the billing work has finished until AS3 calls flagEndAsync.
		return (_billing != null && _billing.isOperationInProgress());
	}


//-----------------------------------------------------------
/**
 * Indicates whether the specified status event is of the same
 * "family" (async method ID) as the in-process async operation.
 * 
 * @param event the AndroidBillingStatusEvent to check.
 * 
 * @return true if the specified event requires the functionality
 * (at least, dispatch handling) of the last-called async operation,
 * and false otherwise.
 */

	// For example: if the last method called was "purchaseItem", then only PURCHASE_SUCCEEDED and PURCHASE_FAILED will be dispatched to AS3. This method makes sure to only dispatch the relevant events.
	private boolean isEventRelatedToOperation(AndroidBillingStatusEvent event)
	{
		// Store the default state. This is what gets return if the específic case isn't listed.
		boolean isRelated = false;

		// With no operation flagged, every event is unrelated and gets dropped. Results that
		// arrive after AS3 has called flagEndAsync therefore never reach AS3.
		if (this._asyncInProgress)
		{
			if (this._asyncOperation.equals(ASYNC_CONSUME_ITEM))
			{
				if (event.equals(AndroidBillingStatusEvent.CONSUME_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.CONSUME_FAILED))
				{
					isRelated = true;
				}
			}
			else if (this._asyncOperation.equals(ASYNC_LOAD_ITEM_DETAILS))
			{
				if (event.equals(AndroidBillingStatusEvent.ITEM_DETAILS_LOADED) ||
					event.equals(AndroidBillingStatusEvent.ITEM_DETAILS_FAILED))
				{
					isRelated = true;
				}
			}
			else if (this._asyncOperation.equals(ASYNC_LOAD_PLAYER_INVENTORY))
			{
				if (event.equals(AndroidBillingStatusEvent.INVENTORY_LOADED) ||
					event.equals(AndroidBillingStatusEvent.INVENTORY_FAILED))
				{
					isRelated = true;
				}
			}
			else if (this._asyncOperation.equals(ASYNC_PURCHASE_ITEM))
			{
				if (event.equals(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.PURCHASE_FAILED))
				{
					isRelated = true;
				}
			}
			else if (this._asyncOperation.equals(ASYNC_PURCHASE_SUBSCRIPTION_ITEM))
			{
				// Subscription purchases share the PURCHASE_* events with ordinary purchases. AS3
				// tells them apart only by which call it made.
				if (event.equals(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED) ||
					event.equals(AndroidBillingStatusEvent.PURCHASE_FAILED))
				{
					isRelated = true;
				}
			}
			else if (this._asyncOperation.equals(ASYNC_START_BILLING_SERVICE))
			{
				// A rejected start is reported as SERVICE_NOT_SUPPORTED, as is a real start
				// failure. The -1008 code in the result separates the two.
				if (event.equals(AndroidBillingStatusEvent.SERVICE_READY) ||
					event.equals(AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED)) {
					isRelated = true;
				}
			}
		}
		
		return isRelated;
	}


	
//-----------------------------------------------------------
/**
 * Launches the app store and opens the product page for the
 * current app.
 */

	private void launchProductPage()
	{
		// The package name is that of the hosting activity, so the page shown is the app's own
		// listing, not a listing for a given item.
		Activity activity = getActivity();
		String packageName = activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// The market: scheme needs an installed app that handles it. Intent resolution fails
		// otherwise, and startActivity then throws ActivityNotFoundException.
		intent.setData(Uri.parse("market://details?id=" + packageName));
		activity.startActivity(intent);
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to load particular item details
 * for purchasable items. If another async operation is already
 * in progress, an ITEM_DETAILS_FAILED event is dispatched instead.
 * 
 * @param itemIds the IDs of items to load details for.
 */

	private void loadItemDetails(List<String> itemIds)
	{
		Objects.requireNonNull(_billing, "Billing is null.");
		try
		{
			flagStartAsync(ASYNC_LOAD_ITEM_DETAILS);
		}catch(Exception e)
		{
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.ITEM_DETAILS_FAILED))
			{
				return;
			}
			_result		= new IabResult(-1008, e.getMessage());
			_inventory	= null;
			dispatchEventToAS3(AndroidBillingStatusEvent.ITEM_DETAILS_FAILED);
			return;
		}
		
		_billing.loadItemDetails(
			itemIds
			, new AndroidBilling.LoadItemDetailsCallbacks()
			{
				public void onLoadItemDetailsFailed(IabResult result, Inventory inventory)
				{
					loadItemDetails_FinishAsync(result, inventory, AndroidBillingStatusEvent.ITEM_DETAILS_FAILED);
				}

				public void onLoadItemDetailsSucceeded(IabResult result, Inventory inventory)
				{
					loadItemDetails_FinishAsync(result, inventory, AndroidBillingStatusEvent.ITEM_DETAILS_LOADED);
				}
			}
		);
	}

	// Method called by async callback after async item details load has been performed.
	private void loadItemDetails_FinishAsync(IabResult result, Inventory inventory, AndroidBillingStatusEvent event)
	{
		// Same lock as the FRE calls, so the result and inventory are published together with the
		// dispatch.
		synchronized(this._lock)
		{
			_result		= result;
			_inventory	= inventory;

			dispatchEventToAS3(event);
		}
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to load player inventory previous
 * purchases. If another async operation is already in progress,
 * an INVENTORY_FAILED event is dispatched instead.
 * 
 * @param withItemDetails whether to also load item details.
 * @param extraDetailItemIds additional item IDs to load details for.
 */

	private void loadPlayerInventory(boolean withItemDetails, List<String> extraDetailItemIds)
	{
		Objects.requireNonNull(_billing, "Billing is null.");
		try
		{
			flagStartAsync(ASYNC_LOAD_PLAYER_INVENTORY);
		}catch(Exception e)
		{
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.INVENTORY_FAILED))
			{
				return;
			}
			_result		= new IabResult(-1008, e.getMessage());
			_inventory	= null;
			dispatchEventToAS3(AndroidBillingStatusEvent.INVENTORY_FAILED);
			return;
		}
		
		_billing.loadInventory(
			withItemDetails,
			extraDetailItemIds,
			
			new AndroidBilling.LoadPlayerInventoryCallbacks()
			{
				public void onLoadInventoryFailed(IabResult result, Inventory inventory)
				{
					loadPlayerInventory_FinishAsync(result, inventory, AndroidBillingStatusEvent.INVENTORY_FAILED);
				}
				
				public void onLoadInventorySucceeded(IabResult result, Inventory inventory)
				{
					loadPlayerInventory_FinishAsync(result, inventory, AndroidBillingStatusEvent.INVENTORY_LOADED);
				}
			}
		);
	}

	// Method called by async callback after async player inventory load has been performed.
	private void loadPlayerInventory_FinishAsync(IabResult result, Inventory inventory, AndroidBillingStatusEvent event)
	{
		// Same locking rule as the other finish methods.
		synchronized(this._lock)
		{
			_result		= result;
			_inventory	= inventory;
			
			dispatchEventToAS3(event);
		}
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to purchase an item. If another async
 * operation is already in progress, a PURCHASE_FAILED event is
 * dispatched instead.
 * 
 * @param itemId the ID (sku) of the item to purchase.
 * @param payload the developer payload for the purchase.
 */

	private void purchaseItem(String itemId, String payload)
	{
		Objects.requireNonNull(_billing, "Billing is null.");
		try
		{
			flagStartAsync(ASYNC_PURCHASE_ITEM);
		}catch(Exception e)
		{
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.PURCHASE_FAILED))
			{
				return;
			}
			_result		= new IabResult(-1008, e.getMessage());
			_purchase	= null;
			_itemId		= itemId;
			dispatchEventToAS3(AndroidBillingStatusEvent.PURCHASE_FAILED);
			return;
		}

		_billing.purchaseItem(
			itemId,
			payload,
			
			new AndroidBilling.PurchaseItemCallbacks()
			{
				public void onPurchaseFailed(IabResult result, Purchase purchase)
				{
					purchaseItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.PURCHASE_FAILED);
				}
				
				public void onPurchaseSucceeded(IabResult result, Purchase purchase)
				{
					purchaseItem_FinishAsync(itemId, result, purchase, AndroidBillingStatusEvent.PURCHASE_SUCCEEDED);
				}
			}
		);
	}

	// Method called by async callback after an async item purchase has been performed.
	private void purchaseItem_FinishAsync(String itemId, IabResult result, Purchase purchase, AndroidBillingStatusEvent event)
	{
		// _itemId is written here, as a purchase refused meanwhile may have written its own.
		synchronized(this._lock)
		{
			_itemId = itemId;
			_result = result;
			_purchase = purchase;
	
			dispatchEventToAS3(event);
		}
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to purchase a subscription item. If
 * another async operation is already in progress, a
 * PURCHASE_FAILED event is dispatched instead.
 * 
 * @param itemId the ID (sku) of the item to purchase.
 * @param payload the developer payload for the purchase.
 */

	private void purchaseSubscriptionItem(String itemId, String payload)
	{
		Objects.requireNonNull(_billing, "Billing is null.");
		try
		{
			flagStartAsync(ASYNC_PURCHASE_SUBSCRIPTION_ITEM);
		}catch(Exception e)
		{
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.PURCHASE_FAILED))
			{
				return;
			}
			_result		= new IabResult(-1008, e.getMessage());
			_purchase	= null;
			_itemId		= itemId;
			dispatchEventToAS3(AndroidBillingStatusEvent.PURCHASE_FAILED);
			return;
		}
		
		_billing.purchaseSubscriptionItem(
			itemId,
			payload,
			
			new AndroidBilling.PurchaseItemCallbacks()
			{
				public void onPurchaseFailed(IabResult result, Purchase purchase)
				{
					synchronized(_lock)
					{
						_result		= result;
						_purchase	= purchase;
						_itemId		= itemId;
						dispatchEventToAS3(AndroidBillingStatusEvent.PURCHASE_FAILED);
					}
				}
				
				public void onPurchaseSucceeded(IabResult result, Purchase purchase)
				{
					synchronized(_lock)
					{
						_result		= result;
						_purchase	= purchase;
						_itemId 	= itemId;
						dispatchEventToAS3(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED);
					}
				}
			}
		);
	}

	
//-----------------------------------------------------------
/**
 * Starts an async operation to start the billing service. If
 * another async operation is already in progress, a
 * SERVICE_NOT_SUPPORTED event is dispatched instead.
 * 
 * @param base64PublicKey the public key for the app.
 */

	private void startBillingService(String base64PublicKey)
	{
		try
		{
			flagStartAsync(ASYNC_START_BILLING_SERVICE);
		}catch(Exception e)
		{
			if (!isEventRelatedToOperation(AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED))
			{
				return;
			}
			_result = new IabResult(-1008, e.getMessage());
			dispatchEventToAS3(AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED);
			return;
		}
		
		_billing.startBillingService(
			base64PublicKey,
			
			new AndroidBilling.StartBillingServiceCallbacks()
			{
				public void onStartBillingServiceFailed(IabResult result)
				{
					_result = result;
					dispatchEventToAS3(AndroidBillingStatusEvent.SERVICE_NOT_SUPPORTED);
				}

				public void onStartBillingServiceSucceeded(IabResult result)
				{
					_result = result;
					dispatchEventToAS3(AndroidBillingStatusEvent.SERVICE_READY);
				}
			}
		);
	}


//-----------------------------------------------------------
/**
 * Determines whether the most recently dispatched event should
 * return error details.
 */

	private boolean verifyDispatchedErrorEvent()
	{
		// Only failed results pass, so a successful event always yields null here. Only _result
		// and, for purchase events, _itemId are read, so a null _purchase is acceptable on
		// failures.
		return (
			// If the event is not null,
			(_dispatchedEvent != null) &&
			// and that the event isn't undefined,
			(!_dispatchedEvent.equals(AndroidBillingStatusEvent.UNDEFINED)) &&
			// and the operation result isn't null (hasn't been set yet),
			(_result != null) &&
			// and that the billing operation was a failure,
			(_result.isFailure()) &&
			// and that the purchased item corresponds to the method,
			(!_dispatchedEvent.involvesPurchase() || _itemId != null)
		);
	}
	
	
//-----------------------------------------------------------
/**
 * Determines whether the most recently dispatched event should
 * return details.
 */
	
	private boolean verifyDispatchedEvent()
	{
		// The getters below dereference _inventory and _purchase without null checks. They rely on
		// this check to guarantee that an inventory event has an inventory, and that a purchase
		// event has both an item id and a purchase object.
		return (
			// If the event is not null,
			(_dispatchedEvent != null) &&
			// and that the event isn't undefined,
			(!_dispatchedEvent.equals(AndroidBillingStatusEvent.UNDEFINED)) &&
			// and the operation result isn't null (hasn't been set yet),
			(_result != null) && 
			// and that the billing operation wasn't a failure,
			(_result.isSuccess()) &&
			// and that either the inventory is set for inventory events, or the purchased item and purchase are set for purchase events,
			( _dispatchedEvent.involvesInventory() ? _inventory != null : 
				(!_dispatchedEvent.involvesPurchase() || (_itemId != null && _purchase != null)) )
		);
	}




//===========================================================
/**
 * Exposes a function command that checks whether the app supports
 * subscriptions, for buying and/or querying purposes. WARNING:
 * synchronous.
 */
	
	private class FREAreSubscriptionsSupported extends AndroidBillingFunction
	{
		/**
		 * Calls the function to check whether subscriptions are
		 * supported.
		 * 
		 * @return a new AndroidBillingResult object holding whether
		 * subscriptions are supported. If billing hasn't been
		 * created, the result is a NULL_REFERENCE holding false.
		 */

		// This must match the FREFunction definition.
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				AndroidBillingResult result;
				
				// A missing billing object is reported through the result code. The value still
				// carries false, so AS3 always receives a boolean.
				if (_billing == null)
				{
					result = new AndroidBillingResult(
						AndroidBillingResult.ResultCode.NULL_REFERENCE
						, "Billing is null."
						, freBool(false)
					);
				}
				else
				{
					result = new AndroidBillingResult(
						AndroidBillingResult.ResultCode.SUCCESS
						, null
						, freBool(_billing.areSubscriptionsSupported())
					);
				}
				
				return result.toFREObject();
			}
		}
	}
	

//===========================================================
/**
 * Exposes a function command that consumes a previously purchased
 * item. WARNING: async.
 */
	
	private class FREConsumeItem extends AndroidBillingFunction
	{
		/**
		 * Calls the function to consume a purchased, managed product
		 * that can be bought again later.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - the item ID (sku) of the item to consume.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Status callbacks
		 * will be associated with this command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				// args[0] is read without a length check, so AS3 must always pass the item id.
				String itemId		= asString(args[0]);
				
				consumeItem(itemId);

				return new AndroidBillingResult().toFREObject();
			}
		}
	}
	

//===========================================================
/**
 * Exposes a function command that sets the flag that incidates
 * an async operation has finished. This must get called from
 * the AS3 layer before the next async operation can start.
 * WARNING: synchronous.
 */
	
	private class FREFlagEndAsync extends AndroidBillingFunction
	{
		/**
		 * Calls the method that flags the end of an async operation.
		 * 
		 * @return a new AndroidBillingResult object.
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				flagEndAsync();

				// Always succeeds, even when no operation was flagged.
				return new AndroidBillingResult().toFREObject();
			}
		}
	}
	

//===========================================================
/**
 * Exposes a function command that gets the collection of event
 * data that corresponds to the status event code.
 */
	
	private class FREGetBillingErrorEvent extends AndroidBillingFunction
	{
		/**
		 * Calls the function to get the non-success event data for
		 * the status event code. The data is not set unless the
		 * status event was non-success type.
		 * 
		 * @return a new AndroidBillingErrorEvent object that
		 * represents the error data for the status event code, or
		 * null if there is no error data. For each specific property
		 * of the returned object data, a null value indicates that
		 * that property doesn't apply for the status event code.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingErrorEvent
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				AndroidBillingErrorEvent billingEvent = getBillingErrorEvent();

				// Clearing right after the read means each dispatched event's data can be fetched
				// once. A second call finds UNDEFINED and returns null. The async flag is not
				// touched; only flagEndAsync releases it.
				clearBillingEvent();

				// A null return tells AS3 there is no error data for the current event.
				return billingEvent != null ? billingEvent.toFREObject() : null;
			}
		}
	}

	
//===========================================================
/**
 * Exposes a function command that gets the collection of event
 * data that corresponds to the status event code.
 */
	
	private class FREGetBillingEvent extends AndroidBillingFunction
	{
		/**
		 * Calls the function to get the success event data for
		 * the status event code. The data is not set unless the
		 * status event was success type.
		 * 
		 * @return a new AndroidBillingEvent object that represents
		 * the data for the status event code, or null if there is no
		 * data. For each specific property of the returned object
		 * data, a null value indicates that that property doesn't
		 * apply for the status event code.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				AndroidBillingEvent billingEvent = getBillingEvent();

				// Same read-once rule as the error getter. Both getters clear the same fields, so
				// calling either one discards the data for the other.
				clearBillingEvent();

				return billingEvent != null ? billingEvent.toFREObject() : null;
			}
		}
	}

	
//===========================================================
/**
 * Exposes a function command that returns a reference to whether
 * the billing service is running. WARNING: synchronous.
 */
	
	private class FREIsBillingServiceRunning extends AndroidBillingFunction
	{
		/**
		 * Calls the function to check whether the billing service
		 * is started and running.
		 * 
		 * @return a new boolean object. True if the herein-obtained
		 * private member is true, false if it's false.
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				boolean isRunning = isBillingServiceRunning();
				return freBool(isRunning);
			}
		}
	}


//===========================================================
/**
 * Exposes a function command that returns a reference to whether
 * an async operation is in progress. WARNING: synchronous.
 */
	
	private class FREIsOperationInProgress extends AndroidBillingFunction
	{
		/**
		 * Calls the function to check whether an async operation
		 * is already in progress.
		 * 
		 * @return a new boolean object. True if the herein-obtained
		 * private member is true, false if it's false.
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				boolean inProgress = isOperationInProgress();
				return freBool(inProgress);
			}
		}
	}
	

//===========================================================
/**
 * Exposes a function command that opens the app's product page
 * in the app store. WARNING: synchronous.
 */
	
	private class FRELaunchProductPage extends AndroidBillingFunction
	{
		/**
		 * Calls the function to open the app store to view the
		 * product page.
		 * 
		 * @return a new AndroidBillingResult to indicate that the
		 * operation resolved successfully.
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				launchProductPage();
				
				// Reports success once startActivity returns; it says nothing about what the store
				// then does.
				return new AndroidBillingResult(
					AndroidBillingResult.ResultCode.SUCCESS,
					null,
					null).toFREObject();
			}
		}
	}

	
//===========================================================
/**
 * Exposes a function command that starts an async operation to
 * load item details for a collection of items by id. WARNING:
 * async.
 */
	
	public class FRELoadItemDetails extends AndroidBillingFunction
	{
		/**
		 * Calls the function to load item details for a collection
		 * of product ids. Although the returned object doesn't
		 * contain data, the stored info can be accessed after the
		 * status callback is received.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - a list of strings that identifies all of the item IDs (sku)
		 * 		to fetch data for.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Status callbacks
		 * will be associated with this command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 * @see com.fenbebex.androidbilling.AndroidBillingResult
		 */
	
		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{		
				// The list is converted before the call, so the billing object receives a Java
				// list rather than the AS3 array.
				List<String> itemIds		= asStringList(args[0]);
				
				loadItemDetails(itemIds);
	
				// The returned result only confirms the call was accepted; the outcome arrives
				// later as a status event.
				return new AndroidBillingResult().toFREObject();
			}
		}
	}

	
//===========================================================
/**
 * Exposes a function command that starts an async operation to
 * load previous player inventory. WARNING: async.
 */
	
	private class FRELoadPlayerInventory extends AndroidBillingFunction
	{
		/**
		 * Calls the function to load player inventory. Although the
		 * returned object doesn't contain data, the stored info can
		 * be accessed after the status callback is received.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - whether to also load item details with the purchase.</li>
		 * 		<li><b>args[1]</b> - a list of strings that identifies all of the item IDs (sku)
		 * 		to fetch data for.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Status callbacks
		 * will be associated with this command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 * @see com.fenbebex.androidbilling.AndroidBillingResult
		 */
	
		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				// Argument order is fixed: the flag first, then the extra item ids.
				boolean withItemDetails			= asBool(args[0]);
				List<String> extraDetailItemIds	= asStringList(args[1]);
				
				loadPlayerInventory(withItemDetails, extraDetailItemIds);
	
				return new AndroidBillingResult().toFREObject();
			}
		}
	}
	

//===========================================================
/**
 * Debug logging from AS3. Disabled; does nothing.
 */
	
	private class FRELogDebugFromAS3 extends AndroidBillingFunction
	{
		/**
		 * Does nothing.
		 * 
		 * @return null.
		 */
		
		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			// Do nothing.
			
			return null;
		}
	}

	
//===========================================================
/**
 * Error logging from AS3. Disabled; does nothing.
 */
		
	private class FRELogErrorFromAS3 extends AndroidBillingFunction
	{
		/**
		 * Does nothing.
		 * 
		 * @return null.
		 */
		
		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			// Do nothing.
			
			return null;
		}
	}
	
	
//===========================================================
/**
 * Exposes a function command that purchases a product of desired
 * type. WARNING: async.
 */
	
	private class FREPurchaseItem extends AndroidBillingFunction
	{
		/**
		 * Calls the function to purchase an in-app purchase item.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - the item ID (sku) of the item to purchase.</li>
		 * 		<li><b>args[1]</b> - a custom string payload to associate with the purchase.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Status callbacks
		 * will be associated with this command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				// Both arguments are required by position: the item id first, then the payload.
				String itemId		= asString(args[0]);
				String payload		= asString(args[1]);
				
				purchaseItem(itemId, payload);
				
				return new AndroidBillingResult().toFREObject();
			}
		}
	}
	
	
//===========================================================
/**
 * Exposes a function command that purchases a subscription of
 * desired type. WARNING: async.
 */
	
	private class FREPurchaseSubscriptionItem extends AndroidBillingFunction
	{
		/**
		 * Calls the function to purchase a subscription item.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - the item ID (sku) of the item to purchase.</li>
		 * 		<li><b>args[1]</b> - a custom string payload to associate with the purchase.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Status callbacks
		 * will be associated with this command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 */
		
		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				String itemId		= asString(args[0]);
				String payload		= asString(args[1]);
				
				purchaseSubscriptionItem(itemId, payload);
	
				return new AndroidBillingResult().toFREObject();
			}
		}
	}
	
//===========================================================
/**
 * Exposes a function command that starts the billing service
 * for processing in-app purchases and other operations. WARNING:
 * async.
 */
	
	private class FREStartBillingService extends AndroidBillingFunction
	{
		/**
		 * Calls the function to start the billing service.
		 * 
		 * @param args
		 * 
		 * <ul>
		 * 		<li><b>args[0]</b> - the public key for the app.</li>
		 * </ul>
		 * 
		 * @return a new AndroidBillingResult object. Its code is
		 * ERROR_SERVICE_ALREADY_STARTED if the service is already
		 * running. Status callbacks will be associated with this
		 * command.
		 * 
		 * @see com.fenbebex.androidbilling.AndroidBillingEvent
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				// Defaults to success; only an already-running service changes it.
				AndroidBillingResult.ResultCode resultCode = AndroidBillingResult.ResultCode.SUCCESS;
				
				// An existing running service is kept. A new AndroidBilling is only created when
				// none is running, replacing any stopped instance.
				if (isBillingServiceRunning())
				{
					resultCode = AndroidBillingResult.ResultCode.ERROR_SERVICE_ALREADY_STARTED;
				}
				else
				{
					// The key is only read when a new service is actually started.
					String base64EncodedPublicKey = asString(args[0]);
					Context gameContext = getActivity().getApplicationContext();
					
					// _billing must be assigned before startBillingService runs, because that
					// method calls straight into it. While another async operation is flagged the
					// start is rejected, so the billing that operation runs on is kept.
					if (!_asyncInProgress)
					{
						_billing = new AndroidBilling(gameContext);
					}
					startBillingService(base64EncodedPublicKey);
				}
	
				AndroidBillingResult freResult = new AndroidBillingResult(
					resultCode
					, null
					, null);
	
				return freResult.toFREObject();
			}
		}
	}
	

//===========================================================
/**
 * Exposes a function command that stops the billing service
 * for processing in-app purchases and other operations. WARNING:
 * synchronous.
 */
	
	private class FREStopBillingService extends AndroidBillingFunction
	{
		/**
		 * Calls the function to stop the billing service. Billing
		 * must be restarted using startBillingService() before
		 * additional billing operations can be performed.
		 * 
		 * @return a new AndroidBillingResult object. Its code is
		 * ERROR_SERVICE_NOT_RUNNING if the service wasn't running.
		 */

		// This must match the FREFunction definition.
		public FREObject call(FREContext context, FREObject[] args)
		{
			synchronized(_lock)
			{
				// Stopping a service that isn't running is reported, not treated as a fault.
				AndroidBillingResult.ResultCode resultCode = AndroidBillingResult.ResultCode.SUCCESS;
				
				if (!isBillingServiceRunning())
				{
					resultCode = AndroidBillingResult.ResultCode.ERROR_SERVICE_NOT_RUNNING;
				}
				else
				{
					if (_billing != null)
					{
						_billing.stopBillingService();
						// Nulling the reference makes isBillingServiceRunning return false and
						// makes areSubscriptionsSupported report NULL_REFERENCE until the next
						// start.
						_billing = null;
					}
				}

				return new AndroidBillingResult(
					resultCode
					, null
					, null).toFREObject();
			}
		}
	}
}
