/*
 * Wraps FREObject.newObject for booleans and strings so callers get null instead of an exception.
 * The failure is logged under the ANEHelper tag with BaseFunction's shared message, and callers
 * must therefore handle a null return.
 */
package com.melravo.ane.aneutils.common;

import android.util.Log;

import com.adobe.fre.FREObject;
import com.melravo.ane.aneutils.BaseFunction;

/**
 * Builds FREObjects; a failure is logged and gives null.
 */
public class ANEHelper {

	private static final String TAG = "ANEHelper";

	public static FREObject newFREBoolean(boolean value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			Log.e(TAG, BaseFunction.Message.EXCEPTION_OCCURRED, e);
			return null;
		}
	}

	public static FREObject newFREString(String value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			Log.e(TAG, BaseFunction.Message.EXCEPTION_OCCURRED, e);
			return null;
		}
	}
}
