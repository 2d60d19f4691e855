package com.fenbebex.androidbilling;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Base class for extension functions; provides a minimal implementation of toFREObject.
 */
public abstract class AndroidBillingFunction extends AndroidBillingObject implements FREFunction
{
  /**
   * {@inheritDoc}
   */
  @Override
  public FREObject toFREObject ()
  {
    // Functions are never marshalled as values, so this always returns null.
    return null;
  } // end toFREObject ()
} // end class
