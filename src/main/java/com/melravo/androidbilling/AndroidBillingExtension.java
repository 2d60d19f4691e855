/*
 * Entry point the runtime uses to create extension contexts. createContext returns a new
 * AndroidBillingContext only for the type string "AndroidBillingContext", and it logs and returns
 * null for a null or unknown type. initialize and dispose do nothing.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidBillingExtension implements FREExtension 
{
	private static final String TAG	= "AndroidBillingExtension";
	
	private static final class ContextType
	{
		private static final String ANDROID_BILLING	= "AndroidBillingContext";
	}
	
	@Override
	public void initialize() 
	{	
	}
	
	@Override
	public FREContext createContext(String contextType) 
	{
		AndroidBillingContext context = null;

		AndroidBillingLogger.logDebug(TAG, "Creating extension context...");
		
		// Checked first so that equals is never called on a null reference.
		if(contextType == null)
		{
			AndroidBillingLogger.logError(TAG, "Context type is null.");
		}
		else if(contextType.equals(ContextType.ANDROID_BILLING))
		{
			context = new AndroidBillingContext();
		}
		else
		{
			AndroidBillingLogger.logError(TAG, "Context type is invalid.");
		}
		
		return context;
	}
	
	@Override
	public void dispose() 
	{
	}	
}
