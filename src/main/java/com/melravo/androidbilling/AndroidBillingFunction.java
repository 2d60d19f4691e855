/*
 * Base for native functions callable from the runtime; it inherits the conversion helpers, and its
 * toFREObject always returns null.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class AndroidBillingFunction extends AndroidBillingObject implements FREFunction 
{
	public FREObject toFREObject()
	{		
		// default implementation does nothing
		
		return null;
	}
}
