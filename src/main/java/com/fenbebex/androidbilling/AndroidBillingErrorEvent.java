/*
 * Turns the error fields into an AIR-side event object by calling the named ActionScript class's
 * constructor with the event code, false bubbles and cancelable flags, the text and the error id,
 * then setting itemId as a property; any exception while building it makes toFREObject return
 * null.
 */
package com.fenbebex.androidbilling;

import com.adobe.fre.FREObject;

/**
 * Class that represents an error event that can be dispatched when an 
 * AndroidBilling APIs call is not successful.
 * 
 *
 */
public class AndroidBillingErrorEvent extends AndroidBillingObject {
    
    private static final String ANDROID_BILLING_ERROR_EVENT = "com.fenbebex.androidbilling.AndroidBillingErrorEvent";

    String eventCode;
    int errorId;
    String itemId;
    String text;

	@Override 
	public FREObject toFREObject() {
		
		FREObject fr;
		
        try {
        	
        	boolean bubbles = false;
        	boolean cancelable = false;
        	
            // The order of these arguments must match the ActionScript constructor's parameters.
            final FREObject[] args = { 
            			freString(eventCode), 
            			freBool(bubbles), 
            			freBool(cancelable), 
            			freString(text),
            			freInt(errorId)};
            
            fr = FREObject.newObject(ANDROID_BILLING_ERROR_EVENT, args);
            
            fr.setProperty("itemId", freString(itemId));
            
            return fr;
            
        }
        catch (Exception e) {
            
        }		
		
		return null;
		
	}

    
    
}
