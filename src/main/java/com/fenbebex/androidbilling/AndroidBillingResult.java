package com.fenbebex.androidbilling;

import com.adobe.fre.FREObject;

/**
 * An object to store results to or from an ActionScript object.
 */
public class AndroidBillingResult extends AndroidBillingObject
{
  /**
   * Identifies a result code and its message.
   */
  public static class ResultCode
  {
    /**
     * Codes 0–4 are general outcomes and 1000 onward concern billing service state; ActionScript
     * receives the numeric value.
     */
    public static final ResultCode SUCCESS = new ResultCode (0, "Success");
    public static final ResultCode INVALID_ARGUMENT = new ResultCode (1, "Invalid argument");
    public static final ResultCode NULL_REFERENCE = new ResultCode (2, "Null reference");
    public static final ResultCode EXCEPTION = new ResultCode (3, "Exception");
    public static final ResultCode ERROR = new ResultCode (4, "Error");
    public static final ResultCode ERROR_SERVICE_ALREADY_STARTED = new ResultCode (1000, "Billing service already started.");
    public static final ResultCode ERROR_SERVICE_NOT_RUNNING = new ResultCode (1001, "Billing service not running.");
    public static final ResultCode ERROR_OPERATION_IN_PROGRESS = new ResultCode (1002, "Billing operation in progress.");

    /**
     * Class constructor.
     */
    protected ResultCode (int code, String description)
    {
      _value = code;
      _msg = description;
    } // end constructor (int, String)

    /**
     * Retrieves the object value, used by ActionScript.
     */
    protected final int getValue ()
    {
      return _value;
    } // end getValue ()

    /**
     * Retrieves the message.
     */
    protected final String getMessage()
    {
      return _msg;
    } // end getMessage () 

    /**
     * Identifies if the result code is one of the success values.
     */
    public boolean isSuccess()
    {
      // equals is not overridden, so this is an identity check: only the SUCCESS instance counts,
      // and another ResultCode with value 0 is a failure.
      return equals(SUCCESS);
    } // end isSuccess ()

    /**
     * Identifies if the result code is one of the failure values.
     */
    public boolean isFailure()
    {
      // Every code other than SUCCESS, including unknown ones, counts as failure.
      return !isSuccess();
    } // end isFailure ()
    
    private int _value;
    private String _msg;
  } // end class ResultCode
  
  private static final String ANDROID_BILLING_RESULT = "com.fenbebex.androidbilling.AndroidBillingResult";

  ResultCode resultCode;
  String message;
  FREObject returnValue;

  /**
   * Class constructor.
   */
  public AndroidBillingResult()
  {
    // Defaults to success with no message and no return value.
    resultCode = ResultCode.SUCCESS;
    message = null;
    returnValue = null;
  } // end constructor ()
  
  /**
   * Overload constructor.
   */
  public AndroidBillingResult ( final ResultCode result, final String msg, final FREObject value )
  {
    resultCode = result;
    message = msg;
    returnValue = value;
  } // end constructor (ResultCode, String, FREObject)

  /**
   * {@inheritDoc}
   */
  @Override
  public FREObject toFREObject ()
  {
    FREObject result = null;

    try
    {
      // Passed positionally to the ActionScript constructor as code, message, return value; the
      // order must match its parameters. A null resultCode throws here and leaves the result null.
      FREObject[] arguments =
      { freInt (resultCode.getValue ()), freString (message), returnValue };

      // If construction fails, null is returned and the exception is dropped.
      result = FREObject.newObject (ANDROID_BILLING_RESULT, arguments);
    } // end try
    catch (Exception e)
    {
    } // end catch

    return result;
  } // end toFREObject ()
} // end class
