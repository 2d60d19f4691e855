/*
 * Mutable holder for the outcome of one billing operation. Only id is fixed at construction.
 * dispatchedEvent starts as UNDEFINED, and the remaining fields start as null until they are
 * filled in.
 */
package com.melravo.androidbilling;

import com.melravo.androidbilling.util.IabResult;
import com.melravo.androidbilling.util.Inventory;
import com.melravo.androidbilling.util.Purchase;

public class AndroidBillingOperationResultModel 
{
	public final String id;
	public AndroidBillingStatusEvent dispatchedEvent	= AndroidBillingStatusEvent.UNDEFINED;
	public IabResult result								= null;
	public Inventory inventory							= null;
	public Purchase purchase							= null;
	public String itemId								= null;
	
	public AndroidBillingOperationResultModel(String id)
	{
		this.id = id;
	}
}
