package com.fenbebex.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for values crossing between Java and ActionScript. The helpers never throw: null
 * input or a failed conversion falls back to false, 0 or null.
 */
public abstract class AndroidBillingObject
{
  /**
   * Null-safe conversion from FREObject to boolean.
   */
  protected final static boolean asBool (FREObject object)
  {
    boolean result = false;

    if (object != null)
    {
      try
      {
        result = object.getAsBool ();
      }
      catch (Exception e)
      {}
    } // end if

    return result;
  } // end asBool (FREObject)

  /**
   * Null-safe conversion from FREObject to double.
   */
  protected final static double asDouble (FREObject object)
  {
    double result = 0;

    if (object != null)
    {
      try
      {
        result = object.getAsDouble ();
      }
      catch (Exception e)
      {}
    } // end if

    return result;
  } // end asDouble (FREObject)

  /**
   * Null-safe conversion from FREObject to int.
   */
  protected final static int asInt (FREObject object)
  {
    int result = 0;

    if (object != null)
    {
      try
      {
        result = object.getAsInt ();
      }
      catch (Exception e)
      {}
    } // end if

    return result;
  } // end asInt (FREObject)

  /**
   * Null-safe conversion from FREObject to long.
   */
  protected final static long asLong (FREObject object)
  {
    // Read as an ActionScript Number and truncated toward zero, e.g. 1.9 becomes 1; integers above
    // 2^53 cannot arrive exactly.
    return (long) asDouble (object);
  } // end asLong (FREObject)

  /**
   * Null-safe conversion from FREObject to String.
   */
  protected final static String asString (FREObject object)
  {
    String result = null;

    if (object != null)
    {
      try
      {
        result = object.getAsString ();
      }
      catch (Exception e)
      {}

    } // end if

    return result;
  } // end asString (FREObject)

  /**
   * Null-safe array conversion from FREObject to String.
   */
  protected final static String[] asStringArray (FREObject object)
  {
    String[] result = null;

    if (object == null)
    {
      return null;
    } // end if

    try
    {
      // An object that is not an array returns null, the same as null input.
      if (object instanceof FREArray)
      {
        FREArray array = (FREArray) object;
        // getLength returns a long; the cast assumes the array has no more than Integer.MAX_VALUE
        // elements.
        int count = (int) array.getLength ();
        result = new String[count];

        for (int i = 0; i < count; i++)
        {
          FREObject elementObject = array.getObjectAt (i);
          String elementValue = asString (elementObject);
          // An element that fails to convert becomes null; only a failure reading the array itself
          // nulls the whole result.
          result[i] = elementValue;
        } // end for
      } // end if
    } // end try
    catch (Exception e)
    {
      result = null;
    } // end catch

    return result;
  } // end asStringArray (FREObject)

  /**
   * Null-safe list conversion from FREObject to String.
   */
  protected final static List<String> asStringList (FREObject object)
  {
    List<String> result = null;

    if (object == null)
    {
      return null;
    } // end if

    try
    {
      if (object instanceof FREArray)
      {
        FREArray array = (FREArray) object;
        int count = (int) array.getLength ();
        // Capacity is preset to the element count; the list is still growable.
        result = new ArrayList<String> (count);

        for (int i = 0; i < count; i++)
        {
          FREObject elementObject = array.getObjectAt (i);
          String elementValue = asString (elementObject);
          result.add (elementValue);
        } // end for
      } // end if
    } // end try
    catch (Exception e)
    {
      result = null;
    } // end catch

    return result;
  } // end asStringList (FREObject)

  /**
   * Null-safe conversion from boolean to FREObject.
   */
  protected final static FREObject freBool (boolean value)
  {
    FREObject result = null;

    try
    {
      result = FREObject.newObject (value);
    }
    catch (Exception e)
    {}

    return result;
  } // end freBool (boolean)

  /**
   * Null-safe conversion from double to FREObject.
   */
  protected final static FREObject freDouble (double value)
  {
    FREObject result = null;

    try
    {
      result = FREObject.newObject (value);
    }
    catch (Exception e)
    {}

    return result;
  } // end freDouble (double)

  /**
   * Null-safe conversion from int to FREObject.
   */
  protected final static FREObject freInt (int value)
  {
    FREObject result = null;

    try
    {
      result = FREObject.newObject (value);
    }
    catch (Exception e)
    {}

    return result;
  } // end freInt (int)

  /**
   * Null-safe conversion from long to FREObject.
   */
  protected final static FREObject freLong (long value)
  {
    // Sent as an ActionScript Number, so longs beyond 2^53 lose precision, matching asLong on the
    // way back.
    return freDouble (value);
  } // end freLong (long)

  /**
   * Null-safe conversion from String to FREObject.
   */
  protected final static FREObject freString (String value)
  {
    FREObject result = null;

    // A null string yields a null FREObject, not an empty ActionScript string.
    if (value != null)
    {
      try
      {
        result = FREObject.newObject (value);
      }
      catch (Exception e)
      {}
    } // end if

    return result;
  } // end freString (String)

  /**
   * Converts this object to a FREObject.
   * 
   * @return An object converted to a FREObject.
   */
  public abstract FREObject toFREObject ();
}
