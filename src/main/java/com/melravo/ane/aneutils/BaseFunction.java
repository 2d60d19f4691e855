/*
 * Shared plumbing for native functions called from ActionScript: the as* helpers turn incoming
 * FREObject arguments into Java values, and the new* helpers turn Java values back into
 * FREObjects. Each helper catches exceptions, logs them and falls back to null, false or 0, so a
 * bad argument yields a default value rather than a thrown error. The *Result overloads all funnel
 * into newResult, which wraps a return value, a Response code and an optional message in an
 * ActionScript FunctionResult object. Overloads without a Response pass OK, and those without a
 * message pass null.
 */
package com.melravo.ane.aneutils;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFunction implements FREFunction {

  public static class Message {
    public static final String EXCEPTION_OCCURRED = "Exception occurred.";
    public static final String INVALID_ARRAY = "Invalid array.";

    protected Message() { }
  }

  /**
   * Codes are compared by instance: equals is not overridden, so isSuccess is true only for the OK
   * constant itself, not for another Response built with 0. The protected constructor lets
   * subclasses define further codes.
   */
  public static class Response {
    public static final int CUSTOM_RESPONSE_BASE = 1000;
    public static final Response OK = new Response(0);
    public static final Response INVALID_ARGUMENT = new Response(1);
    public static final Response NULL_REFERENCE = new Response(2);
    public static final Response EXCEPTION = new Response(3);
    public static final Response ERROR = new Response(4);

    private int _value;

    protected Response(int value) {
      _value = value;
    }

    /**
     * Private, yet read by newResult in the enclosing class when it passes the code to
     * ActionScript; Java lets an outer class reach the private members of a nested class.
     */
    private final int getValue() {
      return _value;
    }

    public boolean isSuccess() {
      return equals(OK);
    }

    public boolean isFailure() {
      return !isSuccess();
    }
  }

  private static final String TAG = "BaseFunction";

  private static final String CLASSNAME_FUNCTION_RESULT = "com.melravo.ane.aneutils.FunctionResult";

  /**
   * Yields false for a null argument or when the conversion throws, so a false result cannot be
   * told apart from a failure.
   */
  protected final boolean asBool(FREObject arg) {
    boolean result = false;

    if (arg != null) {
      try {
        result = arg.getAsBool();
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }
    }

    return result;
  }

  /**
   * Returns null for a null argument, an empty array, or any failure. The bytes are copied, into a
   * direct buffer when directBuffer is set.
   */
  protected final ByteBuffer asByteBuffer(FREObject arg, boolean directBuffer) {
    ByteBuffer tempBuffer;
    ByteBuffer srcBytes = null;
    int srcLength = 0;

    if (arg == null) {
      tempBuffer = null;
    }

    else {
      FREByteArray freByteArray = (FREByteArray) arg;

      try {
        freByteArray.acquire();

        srcLength = (int) freByteArray.getLength();

        // The buffer is rewound so that the put below copies from byte 0 up to its limit. The cast
        // calls the position method that every Java level has, not the ByteBuffer override added
        // in Java 9.
        tempBuffer = freByteArray.getBytes();
        ((Buffer) tempBuffer).position(0);

        // The array's buffer is valid only while it is acquired, so its bytes are copied first.
        if (directBuffer) {
          srcBytes = ByteBuffer.allocateDirect(tempBuffer.limit());
        }

        else {
          srcBytes = ByteBuffer.allocate(tempBuffer.limit());
        }

        srcBytes.put(tempBuffer);

        // Released only after the copy. The copy is then rewound so that callers read from its
        // first byte.
        freByteArray.release();

        ((Buffer) srcBytes).position(0);
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }

      // A zero length means an empty array, and a null copy means an exception struck before
      // allocation; both cases give null.
      if ((srcLength == 0) || (srcBytes == null)) {
        Log.e(TAG, Message.INVALID_ARRAY);
        srcBytes = null;
      }
    }

    return srcBytes;
  }

  protected final double asDouble(FREObject arg) {
    double result = 0;

    if (arg != null) {
      try {
        result = arg.getAsDouble();
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }
    }

    return result;
  }

  protected final int asInt(FREObject arg) {
    int result = 0;

    if (arg != null) {
      try {
        result = arg.getAsInt();
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }
    }

    return result;
  }

  /**
   * Copies the bytes into a heap buffer and reads them as 4-byte ints in that buffer's default
   * big-endian order. The result is null for a null or empty argument or on any exception.
   */
  protected final int[] asIntArray(FREObject arg) {
    int[] ints = null;

    if (arg != null) {
      FREByteArray freByteArray = (FREByteArray) arg;
      ByteBuffer srcBytes;
      int srcLength;

      try {
        freByteArray.acquire();

        srcLength = (int) freByteArray.getLength();

        srcBytes = ByteBuffer.allocate(srcLength);
        ((Buffer) srcBytes.put(freByteArray.getBytes())).position(0);

        freByteArray.release();
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);

        return ints;
      }

      if ((srcLength == 0) || (srcBytes == null)) {
        Log.e(TAG, Message.INVALID_ARRAY);
      }

      else {
        // Integer division drops trailing bytes: 10 bytes give 2 ints and the last 2 bytes are
        // ignored. Bytes 00 00 01 00 read as 256.
        ints = new int[srcLength / 4];

        IntBuffer srcInts = srcBytes.asIntBuffer();
        srcInts.get(ints);
      }
    }

    return ints;
  }

  /**
   * Goes through a double, so magnitudes above 2^53 lose precision, fractions are truncated toward
   * zero, and NaN becomes 0.
   */
  protected final long asLong(FREObject arg) {
    return (long) asDouble(arg);
  }

  /**
   * Returns null when the argument is null or the conversion throws.
   */
  protected static final String asString(FREObject arg) {
    String result = null;

    if (arg != null) {
      try {
        result = arg.getAsString();
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }
    }

    return result;
  }

  /**
   * Returns null unless the argument is an FREArray, which includes a null argument. Elements that
   * are null or fail to convert become null entries, while an exception from the array itself
   * discards the whole list.
   */
  protected final List<String> asStringVector(FREObject arg) {
    List<String> strings = null;

    try {
      if (arg instanceof FREArray) {
        FREArray array = (FREArray) arg;

        int length = (int) array.getLength();

        strings = new ArrayList<String>(length);

        for (int index = 0; index < length; ++index) {
          FREObject object = array.getObjectAt(index);

          strings.add(asString(object));
        }
      }
    }

    catch (Exception e) {
      Log.e(TAG, Message.EXCEPTION_OCCURRED, e);

      strings = null;
    }

    return strings;
  }

  /**
   * newBool, newDouble and newInt return null when the runtime cannot create the object; newResult
   * then passes that null on as the return value.
   */
  protected final FREObject newBool(boolean value) {
    FREObject object;

    try {
      object = FREObject.newObject(value);
    }

    catch (Exception e) {
      Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      object = null;
    }

    return object;
  }

  protected final FREObject newDouble(double value) {
    FREObject object;

    try {
      object = FREObject.newObject(value);
    }

    catch (Exception e) {
      Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      object = null;
    }

    return object;
  }

  protected final FREObject newInt(int value) {
    FREObject object;

    try {
      object = FREObject.newObject(value);
    }

    catch (Exception e) {
      Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      object = null;
    }

    return object;
  }

  /**
   * Sent as a double, so it loses precision above 2^53 in the same way asLong does on the way in.
   */
  protected final FREObject newLong(long value) {
    return newDouble(value);
  }

  /**
   * A null string gives a null object rather than a failure, which is how newResult passes an
   * absent message.
   */
  protected final FREObject newString(String value) {
    FREObject object = null;

    if (value != null) {
      try {
        object = FREObject.newObject(value);
      }

      catch (Exception e) {
        Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
      }
    }

    return object;
  }

  protected final FREObject newBoolResult(boolean returnValue) {
    return newResult(newBool(returnValue), Response.OK, null);
  }

  protected final FREObject newBoolResult(boolean returnValue, Response response) {
    return newResult(newBool(returnValue), response, null);
  }

  protected final FREObject newBoolResult(boolean returnValue, Response response, String message) {
    return newResult(newBool(returnValue), response, message);
  }

  protected final FREObject newDoubleResult(double returnValue) {
    return newResult(newDouble(returnValue), Response.OK, null);
  }

  protected final FREObject newDoubleResult(double returnValue, Response response) {
    return newResult(newDouble(returnValue), response, null);
  }

  protected final FREObject newDoubleResult(double returnValue, Response response, String message) {
    return newResult(newDouble(returnValue), response, message);
  }

  protected final FREObject newIntResult(int returnValue) {
    return newResult(newInt(returnValue), Response.OK, null);
  }

  protected final FREObject newIntResult(int returnValue, Response response) {
    return newResult(newInt(returnValue), response, null);
  }

  protected final FREObject newIntResult(int returnValue, Response response, String message) {
    return newResult(newInt(returnValue), response, message);
  }

  protected final FREObject newStringResult(String returnValue) {
    return newResult(newString(returnValue), Response.OK, null);
  }

  protected final FREObject newStringResult(String returnValue, Response response) {
    return newResult(newString(returnValue), response, null);
  }

  protected final FREObject newStringResult(String returnValue, Response response, String message) {
    return newResult(newString(returnValue), response, message);
  }

  /**
   * Passes a null return value, so the FunctionResult carries only the code and the message.
   */
  protected final FREObject newVoidResult() {
    return newResult(null, Response.OK, null);
  }

  protected final FREObject newVoidResult(Response response) {
    return newResult(null, response, null);
  }

  protected final FREObject newVoidResult(Response response, String message) {
    return newResult(null, response, message);
  }

  protected final FREObject newResult(FREObject returnValue) {
    return newResult(returnValue, Response.OK, null);
  }

  protected final FREObject newResult(FREObject returnValue, Response response) {
    return newResult(returnValue, response, null);
  }

  /**
   * Builds the object by its fully qualified ActionScript class name, with arguments in the order
   * value, code, message, so the ActionScript constructor must accept that order. Returns null if
   * creation fails, and the caller receives that null as the function's result.
   */
  protected final FREObject newResult(FREObject returnValue, Response response, String message) {
    FREObject object = null;

    try {
      FREObject[] constructorArgs = {returnValue, newInt(response.getValue()), newString(message)};
      object = FREObject.newObject(CLASSNAME_FUNCTION_RESULT, constructorArgs);
    }

    catch (Exception e) {
      Log.e(TAG, Message.EXCEPTION_OCCURRED, e);
    }

    return object;
  }
}
