/*
 * Copies a Purchase's fields at construction and converts them into a runtime
 * AndroidBillingPurchase object. freVector maps a purchase list to a fixed-length typed vector in
 * list order. Conversion failures are logged and yield null.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.Purchase;

import java.util.List;

public class AndroidBillingPurchase extends AndroidBillingObject 
{
	private static final String TAG = "AndroidBillingPurchase";
	
	private static final String ANDROID_BILLING_PURCHASE = "com.melravo.androidbilling.AndroidBillingPurchase";
	
	String developerPayload;
	String itemId;
	String itemType;
	String jsonData;
	String orderId;
	long purchaseTime;
	String purchaseToken;
	String signature;
	
	/**
	 * All fields are read immediately, so a null purchase throws NullPointerException here, and
	 * later changes to the source do not reach this copy.
	 */
	public AndroidBillingPurchase(Purchase purchase)
	{
		developerPayload	= purchase.getDeveloperPayload();
		itemId				= purchase.getSku();
		itemType			= purchase.getItemType();
		jsonData			= purchase.getOriginalJson();
		orderId				= purchase.getOrderId();
		purchaseTime		= purchase.getPurchaseTime();
		purchaseToken		= purchase.getToken();
		signature			= purchase.getSignature();		
	}
	
	public FREObject toFREObject()
    {		
		FREObject object	= null;
		
		try
		{
		    // Created without constructor arguments; each field, including signature and token, is
		    // then set as a property.
		    object = FREObject.newObject(ANDROID_BILLING_PURCHASE, null);

			object.setProperty("developerPayload",	freString(developerPayload));
			object.setProperty("itemId",			freString(itemId));
			object.setProperty("itemType", 			freString(itemType));
			object.setProperty("jsonData", 			freString(jsonData));
			object.setProperty("orderId", 			freString(orderId));
			// purchaseTime goes through freLong and therefore becomes a double on the runtime
			// side.
			object.setProperty("purchaseTime", 		freLong(purchaseTime));
			object.setProperty("purchaseToken", 	freString(purchaseToken));
			object.setProperty("signature", 		freString(signature));
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			object = null;
		}

        return object;
    }
	
	/**
	 * A null list returns null, and an empty list gives an empty vector; each slot holds one
	 * converted purchase at the same index.
	 */
	public static final FREObject freVector(List<Purchase> purchasesVector)
	{		
	    FREArray object	= null;
	      
	    if(purchasesVector == null) return null;
	    
	    int numObjects		= purchasesVector.size();
	      
	    try
	    {
	    	object = FREArray.newArray(ANDROID_BILLING_PURCHASE, numObjects, true);
    
	    	for(int i = 0; i < numObjects; ++i)
	    	{
	    		AndroidBillingPurchase purchase	= new AndroidBillingPurchase(purchasesVector.get(i));
	    		// A purchase that fails to convert leaves null in its slot without aborting the
	    		// loop.
	    		object.setObjectAt(i, purchase.toFREObject());
	    	}
	    }
	    catch(Exception e)
	    {
	    	AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
	    	// An exception from the runtime discards the whole vector.
	    	object = null;
	    }
	    
	    return object;
    }	
}
