/*
 * Value holder describing one billing operation request. Each factory sets the operation and only
 * the fields that operation uses. itemId and payload start null, and detailsItemIds stays unset
 * unless the item-details factory assigns it.
 */
package com.melravo.androidbilling;

import java.util.List;

public class AndroidBillingOperationRequestModel 
{
	/**
	 * Fixed at construction; the other fields are public and can be changed afterwards.
	 */
	public final AndroidBilling.Operation operation;
	public String itemId	= null;
	public String payload	= null;
	public List<String> detailsItemIds;
	
	public AndroidBillingOperationRequestModel(AndroidBilling.Operation operation)
	{
		this.operation = operation;
	}
	
	public static AndroidBillingOperationRequestModel createItemDetails(List<String> itemIds)
	{
		AndroidBillingOperationRequestModel model	= new AndroidBillingOperationRequestModel(AndroidBilling.Operation.LOAD_ITEM_DETAILS);
		// Holds the caller's list reference, so later changes to that list show through this
		// model.
		model.detailsItemIds = itemIds;
		return model;
	}
	
	public static AndroidBillingOperationRequestModel createConsumeItem(String itemId)
	{
		AndroidBillingOperationRequestModel model	= new AndroidBillingOperationRequestModel(AndroidBilling.Operation.CONSUME_ITEM);
		model.itemId								= itemId;
		return model;
	}
	
	public static AndroidBillingOperationRequestModel createPurchaseItem(String itemId, String payload)
	{
		// createPurchaseSubItem differs from this only in the operation it records.
		AndroidBillingOperationRequestModel model	= new AndroidBillingOperationRequestModel(AndroidBilling.Operation.PURCHASE_ITEM);
		model.itemId								= itemId;
		model.payload								= payload;
		return model;
	}
	
	public static AndroidBillingOperationRequestModel createPurchaseSubItem(String itemId, String payload)
	{
		AndroidBillingOperationRequestModel model	= new AndroidBillingOperationRequestModel(AndroidBilling.Operation.PURCHASE_SUBSCRIPTION_ITEM);
		model.itemId								= itemId;
		model.payload								= payload;
		return model;
	}
}
