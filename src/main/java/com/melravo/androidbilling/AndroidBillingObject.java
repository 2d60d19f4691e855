/*
 * Base for the types that are turned into runtime objects, with static helpers for conversion in
 * both directions. The as* helpers read runtime values into Java values and fall back to false, 0,
 * 0.0 or null when the argument is null or the read throws. The fre* helpers build runtime values
 * and return null on failure. Every helper logs its exceptions and never rethrows them, so callers
 * see only default values.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AndroidBillingObject 
{
	private static final	String TAG	= "AndroidBillingObject";
	
	abstract public FREObject toFREObject();
	
	/**
	 * A null argument or a failed read gives false, which callers cannot tell apart from a genuine
	 * false.
	 */
	protected static final boolean asBool(FREObject arg)
	{
		boolean bool	= false;
		
		try
		{
			if(arg != null)
			{
				bool = arg.getAsBool();
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return bool;
	}	
	
	protected static final double asDouble(FREObject arg)
	{
		double value	= 0.0;
		
		try
		{
			if(arg != null)
			{
				value = arg.getAsDouble();
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return value;
	}
	
	protected static final int asInt(FREObject arg)
	{
		int value	= 0;
		
		try
		{
			if(arg != null)
			{
				value	= arg.getAsInt();
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return value;
	}
	
	/**
	 * Read as a double so values beyond the int range survive; the cast truncates toward zero, so
	 * 12.9 becomes 12.
	 */
	protected static final long asLong(FREObject arg)
	{
		return (long)asDouble(arg);
	}
	
	protected static final String asString(FREObject arg)
	{
		String str	= null;
		
		try
		{
			if(arg != null)
			{
				str = arg.getAsString();
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return str;
	}
	
	/**
	 * Returns null for a null or non-array argument. An element that cannot be read becomes a null
	 * entry, and the array keeps its full length.
	 */
	protected static final String[] asStringArray(FREObject arg)
	{
		String[] array	= null;
		
		try
		{
			if(arg == null)
			{
				// nothing to do here
			}
			else if(arg instanceof FREArray)
			{
				FREArray freArray	= (FREArray)arg;
				// getLength returns a long, so it is narrowed to int for the Java array size.
				int length			= (int)freArray.getLength();
				array = new String[length];
				
				for(int i = 0; i < length; ++i)
				{
					FREObject elementObject	= freArray.getObjectAt(i);
					String elementValue	= asString(elementObject);
					array[i] 			= elementValue;
				}
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			// After an exception the partly filled array is discarded rather than returned.
			array = null;
		}
		
		return array;
	}
	
	/**
	 * Same rules as asStringArray, but the result is an ArrayList sized to the runtime array's
	 * length.
	 */
	protected static final List<String> asStringList(FREObject arg)
	{
		List<String> list	= null;
		
		try
		{
			if(arg == null)
			{
				// nothing to do here
			}
			else if(arg instanceof FREArray)
			{
				FREArray freArray	= (FREArray)arg;
				int length			= (int)freArray.getLength();
				list = new ArrayList<String>(length);
				
				for(int i = 0; i < length; ++i)
				{
					FREObject elementObject	= freArray.getObjectAt(i);
					String elementValue	= asString(elementObject);
					list.add(elementValue);
				}
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
			list = null;
		}
		
		return list;
	}
	
	protected static final FREObject freBool(boolean bool)
	{
		FREObject object	= null;
		
		try
		{			
			object = FREObject.newObject(bool);
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return object;
	}
	
	protected static final FREObject freDouble(double value)
	{		
		FREObject object	= null;
		
		try
		{			
			object = FREObject.newObject(value);
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return object;
	}
	
	protected static final FREObject freInt(int value)
	{
		FREObject object	= null;
		
		try
		{			
			object = FREObject.newObject(value);
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return object;
	}
	
	/**
	 * The runtime has no 64-bit integer, so the value is sent as a double and stays exact only up
	 * to 2^53.
	 */
	protected static final FREObject freLong(long value)
	{		
		return freDouble(value);
	}	
	
	/**
	 * A null string yields a null FREObject rather than an empty runtime string.
	 */
	protected static final FREObject freString(String value)
	{
		FREObject object	= null;
		
		try
		{
			if(value != null)
			{
				object = FREObject.newObject(value);
			}
		}
		catch(Exception e)
		{
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}
		
		return object;
	}	
}
