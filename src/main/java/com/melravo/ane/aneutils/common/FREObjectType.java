/*
 * Classifies a native-extension object into one of nine kinds. getObjectType checks for null
 * first, then tells apart the array, bitmap and byte-array subclasses with instanceof. Scalar
 * kinds are then probed by attempting each conversion and treating a thrown exception as "not this
 * kind". Anything left over is OBJECT.
 */
package com.melravo.ane.aneutils.common;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

public enum FREObjectType {

	OBJECT(0),
	NUMBER(1),
	STRING(2),
	BYTEARRAY(3),
	ARRAY(4),
	VECTOR(5),
	BITMAPDATA(6),
	BOOLEAN(7),
	NULL(8);

	private final int _value;

	FREObjectType(int value)
	{
		_value = value;
	}

	public static FREObjectType getObjectType(FREObject object)
	{
		if (object == null)
			return FREObjectType.NULL;

		if (object instanceof FREArray)
		{
			return arrayOrVector(object);
		}

		if (object instanceof FREBitmapData)
		{
			return BITMAPDATA;
		}

		if (object instanceof FREByteArray)
		{
			return BYTEARRAY;
		}

		// Order matters: number is probed before string and boolean, so if more than one
		// conversion succeeds the earliest check decides the kind.
		if (isNumber(object))
		{
			return NUMBER;
		}

		if (isString(object))
		{
			return STRING;
		}

		if (isBoolean(object))
		{
			return BOOLEAN;
		}

		return FREObjectType.OBJECT;
	}

	/**
	 * Returns true only when getAsBool returns without throwing. The converted value itself is
	 * discarded.
	 */
	private static boolean isBoolean(FREObject object)
	{
		boolean result = false;
		try
		{
			object.getAsBool();
			result = true;
		} catch (Exception e)
		{
		}

		return result;
	}

	private static boolean isDouble(FREObject object)
	{
		boolean result = false;
		try
		{
			object.getAsDouble();
			result = true;
		} catch (Exception e)
		{
		}

		return result;
	}

	private static boolean isInt(FREObject object)
	{
		boolean result = false;
		try
		{
			object.getAsInt();
			result = true;
		} catch (Exception e)
		{
		}

		return result;
	}

	private static boolean isNumber(FREObject object)
	{
		// The double probe runs only when the int probe throws, so a value is rejected only when
		// both conversions fail.
		return isInt(object) || isDouble(object);
	}

	private static boolean isString(FREObject object)
	{
		boolean result = false;
		try
		{
			object.getAsString();
			result = true;
		} catch (Exception e)
		{
		}

		return result;
	}

	private static FREObjectType arrayOrVector(FREObject object)
	{
		FREObjectType type;
		try
		{
			// Only a Vector has a boolean "fixed" property; a plain Array throws here
			object.getProperty("fixed").getAsBool();
			type = FREObjectType.VECTOR;
		} catch (Exception e)
		{
			type = FREObjectType.ARRAY;
		}

		return type;
	}
}
