/*
 * Packs an error's code, text and numeric id into a runtime object of the AndroidBillingErrorEvent
 * class. It returns null when any runtime call throws.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREObject;

public class AndroidBillingErrorEvent extends AndroidBillingObject 
{
	private static final String TAG = "AndroidBillingErrorEvent";
	
	private static final String ANDROID_BILLING_ERROR_EVENT = "com.melravo.androidbilling.AndroidBillingErrorEvent";
	
	String eventCode;
	String itemId;
	String text;
	int errorId;
	
	public String getEventCode()
	{
		return eventCode;
	}
	
	public FREObject toFREObject()
    {	
		FREObject event		= null;
		
		try
		{
			// Constructor arguments in order: event code, two false booleans, text, error id. A
			// null text becomes a null argument through freString.
			FREObject[] eventArgs =
			{
				freString(eventCode),
		        freBool(false),
		        freBool(false),
		        freString(text),
		        freInt(errorId),
			};
		
			event = FREObject.newObject(ANDROID_BILLING_ERROR_EVENT, eventArgs);
			// itemId is not a constructor argument, so it is set as a property after the object
			// exists.
			event.setProperty("itemId", freString(itemId));
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			event = null;
		}

        return event;
    }
}
