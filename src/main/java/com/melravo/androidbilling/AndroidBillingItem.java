/*
 * Converts SKU details into runtime AndroidBillingItem objects, either one at a time or as a
 * fixed-length typed vector. Description, id, type, price and title are copied as properties. Any
 * failure is logged and turns into null instead of an exception.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.List;

public class AndroidBillingItem extends AndroidBillingObject 
{
	private static final String TAG = "AndroidBillingItem";
	
	private static final String ANDROID_BILLING_ITEM = "com.melravo.androidbilling.AndroidBillingItem";
	
	SkuDetails skuDetails;
	
	public AndroidBillingItem(SkuDetails skuDetails)
	{
		this.skuDetails = skuDetails;
	}
	
	public FREObject toFREObject()
    {
	    FREObject item = null;
	    
	    // No details gives null, not an empty item.
	    if(skuDetails == null) return null;
	    
	    String description		= skuDetails.getDescription();
	    String itemId			= skuDetails.getSku();
	    String itemType			= skuDetails.getType();
	    String price			= skuDetails.getPrice();
	    String title			= skuDetails.getTitle();
	    
		try
		{
			// Created without constructor arguments; every field is then set as a property, and a
			// null string yields a null property.
			item = FREObject.newObject(ANDROID_BILLING_ITEM, null);
		
			item.setProperty("description",	freString(description));
			item.setProperty("itemId",		freString(itemId));
			item.setProperty("itemType",	freString(itemType));
			item.setProperty("price",		freString(price));
			item.setProperty("title",		freString(title));
		}
		catch (Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			item = null;
		}
	    
	    return item;
    }
	
	/**
	 * Builds a vector typed to AndroidBillingItem with one slot per list entry, in list order; a
	 * null list returns null, and an empty list gives an empty vector.
	 */
	public static final FREObject freVector(List<SkuDetails> skuDetailsVector)
	{		
	    FREArray vector	= null;
	   
	    if(skuDetailsVector == null) return null;
	    
	    int numDetails	= skuDetailsVector.size();    
	     
	    try
	    {
	    	// fixed=true locks the length at numDetails, so every slot is filled by index rather
	    	// than appended.
	    	vector = FREArray.newArray(ANDROID_BILLING_ITEM, numDetails, true);
	    
	    	for(int i = 0; i < numDetails; ++i)
	    	{
	    		AndroidBillingItem item = new AndroidBillingItem(skuDetailsVector.get(i));
	    		// A single item that fails to convert leaves null in its slot without aborting the
	    		// loop.
	    		vector.setObjectAt(i, item.toFREObject());
	    	}
	    }
	    catch(Exception e)
	    {
	    	AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
	    	// An exception from the runtime discards the whole partly filled vector.
	    	vector = null;
	    }
	    
	    return vector;
    }	
}
