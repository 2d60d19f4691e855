package com.fenbebex.androidbilling;

import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.Purchase;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.List;

/**
 * Class that represents an AndroidBilling extension event. It is used as a 
 * data container to pass complex data objects from the Android side to the AIR
 * side of the AndroidBilling extension.
 * 
 * <p>
 * Most of the properties of the class are variables from the Android 
 * side. We use the convention of mapping simple and complex types to FREObject
 * primitives and then returning the serialized object from Java to
 * AIR.
 * </p>
 * 
 * <p>
 * AndroidBillingEvent instances are constructed on the Android side and
 * returned back to the AIR side in order to dispatch an extension event with
 * the proper content data.
 * </p>
 * 
 *
 */
public class AndroidBillingEvent extends AndroidBillingObject {
    
    /**
     * Fully qualified AIR class that FREObject.newObject instantiates. It must match the
     * ActionScript class name.
     */
    private static final String ANDROID_BILLING_EVENT = "com.fenbebex.androidbilling.AndroidBillingEvent";
    
    List<SkuDetails> itemDetails;
    String eventCode;
    String itemId;
    List<Purchase> purchases;
    String jsonData;
    /**
     * Milliseconds sent to AIR through freDouble, because AIR has no long type.
     */
    long purchaseTime;
    String purchaseToken;
    String signature;

	@Override 
	public FREObject toFREObject() {
		
		FREObject fr;
		
        try {
        	
        	boolean bubbles = false;
        	boolean cancelable = false;
            // Only type, bubbles and cancelable go to the constructor. Every other field is set
            // afterwards as a property.
            final FREObject[] args = { freString(eventCode), freBool(bubbles), freBool(cancelable)};
    
            fr = FREObject.newObject(ANDROID_BILLING_EVENT, args);
            
            fr.setProperty("itemDetails", AndroidBillingItem.freVector(itemDetails));
            fr.setProperty("itemId", freString(itemId));
            fr.setProperty("jsonData", freString(jsonData));
            fr.setProperty("purchases", AndroidBillingPurchase.freVector(purchases));
            fr.setProperty("purchaseTime", freDouble(purchaseTime));
            fr.setProperty("purchaseToken", freString(purchaseToken));
            fr.setProperty("signature", freString(signature));
            
            return fr;
            
        }
        catch (Exception e) {
            
        }		
		
		// Returns null if creating the object or setting any property throws.
		return null;
		
	}

    
    
}
