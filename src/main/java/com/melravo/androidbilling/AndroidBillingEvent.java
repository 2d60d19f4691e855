/*
 * Converts one billing event into a runtime AndroidBillingEvent object. The event code goes to the
 * constructor, and every other field is copied as a property. Lists of SKU details and purchases
 * are converted element by element through the item and purchase helpers. Any exception yields
 * null, so callers must handle a missing event.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.Purchase;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.List;

public class AndroidBillingEvent extends AndroidBillingObject 
{
	private static final String TAG = "AndroidBillingEvent";
	
	private static final String ANDROID_BILLING_EVENT = "com.melravo.androidbilling.AndroidBillingEvent";
	
	List<SkuDetails> 	itemDetails;
	String 				itemId;
	String 				jsonData;
	List<Purchase> 		purchases;
	long 				purchaseTime;
	String 				purchaseToken;
	String 				signature;
	String 				eventCode;
	
	public String getEventCode()
	{
		return eventCode;
	}
	
	public FREObject toFREObject()
    {		
		FREObject event		= null;
		
		try
		{
			// Only the code and two false flags go to the constructor; the rest are set as
			// properties below.
			FREObject[] eventArgs =
			{
				freString(eventCode),
		        freBool(false),
		        freBool(false),
			};
		
			event = FREObject.newObject(ANDROID_BILLING_EVENT, eventArgs);
		
			// A null list gives a null vector, so the property is set to null rather than to an
			// empty vector.
			event.setProperty("itemDetails",		AndroidBillingItem.freVector(itemDetails));
			event.setProperty("itemId", 			freString(itemId));
			event.setProperty("jsonData", 			freString(jsonData));
			event.setProperty("purchases",			AndroidBillingPurchase.freVector(purchases));
			// The long time is passed as a double, the runtime's number type; it stays exact up to
			// 2^53, far beyond millisecond timestamps.
			event.setProperty("purchaseTime", 		freDouble(purchaseTime));
			event.setProperty("purchaseToken", 		freString(purchaseToken));
			event.setProperty("signature", 			freString(signature));
		}
		catch (Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			event = null;
		}

        return event;
    }
}
