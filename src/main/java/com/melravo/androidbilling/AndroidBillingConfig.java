/*
 * Constant switches; AndroidBillingLogger writes nothing while LOGGING_ENABLED is false.
 */
package com.melravo.androidbilling;

public class AndroidBillingConfig 
{
	public static final boolean LOGGING_ENABLED            = false;
	public static final boolean LOGGING_ENABLED_IAB_HELPER = false;
	
	public static final boolean DEBUG_VERIFY_PURCHASE = false;
}
