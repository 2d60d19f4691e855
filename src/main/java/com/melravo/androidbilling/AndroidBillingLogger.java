/*
 * Thin wrappers over android.util.Log that write only while AndroidBillingConfig.LOGGING_ENABLED
 * is true; otherwise every call does nothing.
 */
package com.melravo.androidbilling;

import android.util.Log;

class AndroidBillingLogger 
{
	public static void logDebug(String tag, String msg)
	{
		if(AndroidBillingConfig.LOGGING_ENABLED)
		{
			Log.d(tag, msg);
		}
	}
	
	public static void logError(String tag, String msg)
	{
		if(AndroidBillingConfig.LOGGING_ENABLED)
		{
			Log.e(tag, msg);
		}
	}
	
	public static void logError(String tag, String msg, Throwable t)
	{
		if(AndroidBillingConfig.LOGGING_ENABLED)
		{
			Log.e(tag, msg, t);
		}
	}
	
	public static void logVerbose(String tag, String msg)
	{
		if(AndroidBillingConfig.LOGGING_ENABLED)
		{
			Log.v(tag, msg);
		}
	}	
}
