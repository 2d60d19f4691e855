/*
 * Creates an ActionScript object through the native-extension API and sets boolean or string
 * properties on it, converting each value with ANEHelper. Every failure is logged with its stack
 * trace instead of being thrown.
 */
package com.melravo.ane.aneutils.common;

import android.util.Log;

import com.adobe.fre.FREObject;

public class FREObjectWrapper {

	private static final String TAG = "FREObjectWrapper";
	private FREObject _object;

	public FREObjectWrapper() {
		try {
			_object = FREObject.newObject("Object", null);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	public FREObjectWrapper(String className, FREObject[] constructorArgs) {
		try {
			// If construction fails, _object stays null. getFREObject then returns null, and each
			// setProperty call only logs the resulting exception.
			_object = FREObject.newObject(className, constructorArgs);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

	}

	public FREObject getFREObject() {
		return _object;
	}

	public void setProperty(String propertyName, boolean value) {
		try {
			_object.setProperty(propertyName, ANEHelper.newFREBoolean(value));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	public void setProperty(String propertyName, String value) {
		try {
			_object.setProperty(propertyName, ANEHelper.newFREString(value));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}


}
