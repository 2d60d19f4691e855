/*
 * Carries a call's outcome, as a code, an optional message and an optional runtime return value,
 * back to the runtime as an AndroidBillingResult object. The no-argument constructor means success
 * with no message or value.
 */
package com.melravo.androidbilling;

import com.adobe.fre.FREObject;

public class AndroidBillingResult extends AndroidBillingObject 
{
	private static final String TAG = "AndroidBillingResult";
	
	private static final String ANDROID_BILLING_RESULT = "com.melravo.androidbilling.AndroidBillingResult";
	
	/**
	 * A class with fixed shared instances; the protected constructor limits new codes to this
	 * package and subclasses. isSuccess compares with the inherited equals, so only the SUCCESS
	 * instance itself counts as success.
	 */
	public static class ResultCode
	{
		public static final ResultCode SUCCESS					= new ResultCode(0, "Success");
		
		public static final ResultCode INVALID_ARGUMENT			= new ResultCode(1, "Invalid argument");
		public static final ResultCode NULL_REFERENCE			= new ResultCode(2, "Null reference");
		public static final ResultCode EXCEPTION				= new ResultCode(3, "Exception");
		public static final ResultCode ERROR					= new ResultCode(4, "Error");
		
		/**
		 * Service-state errors use codes from 1000, kept apart from the general codes 0 to 4.
		 */
		public static final ResultCode ERROR_SERVICE_ALREADY_STARTED	= new ResultCode(1000, "Billing service already started.");
		public static final ResultCode ERROR_SERVICE_NOT_RUNNING		= new ResultCode(1001, "Billing service not running.");
		public static final ResultCode ERROR_OPERATION_IN_PROGRESS		= new ResultCode(1002, "Billing operation in progress.");
		
		private int _value;
		private String _msg;	
		
		protected ResultCode(int value, String msg)
		{
			_value	= value;
			_msg	= msg;
		}
		
		protected final int getValue()
		{
			return _value;
		}
		
		protected final String getMessage()
		{
			return _msg;
		}
		
		public boolean isSuccess()
		{
			return equals(SUCCESS);
		}
		
		public boolean isFailure()
		{
			return !isSuccess();
		}
	}
	
	ResultCode resultCode;
	String message;
	FREObject returnValue;
	
	public AndroidBillingResult()
	{
		resultCode	= ResultCode.SUCCESS;
		message		= null;
		returnValue	= null;
	}
	
	public AndroidBillingResult(ResultCode resultCode, String message, FREObject returnValue)
	{
		this.resultCode	= resultCode;
		this.message	= message;
		this.returnValue= returnValue;
	}

	public FREObject toFREObject()
    {		
		FREObject object	= null;
		
		try
		{
			// Constructor arguments in order: numeric code, message and return value; a null
			// message or value is passed as null.
			FREObject[] objectArgs =
			{
				freInt(resultCode.getValue()),
				freString(message),
				returnValue
			};
			
			object = FREObject.newObject(ANDROID_BILLING_RESULT, objectArgs);
		}
		catch(Exception e)
		{
			// newObject is the only step that can throw after the array is built, so object is
			// still null when this runs.
			AndroidBillingLogger.logError(TAG, "Exception occurred.", e);
		}

        return object;
    }
}
