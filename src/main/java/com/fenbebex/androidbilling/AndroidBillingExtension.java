package com.fenbebex.androidbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * This is the root class of the Android Billing Extension.
 */
public class AndroidBillingExtension implements FREExtension
{
  /**
   * Contains the names of the supported context types.
   */
  private static final class ContextType
  {
    /**
     * Must equal the context type name passed in from ActionScript; any other name gets no
     * context.
     */
    private static final String ANDROID_BILLING = "AndroidBillingContext";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FREContext createContext (final String contextType)
  {
    if (contextType != null)
    {
      if (contextType.equals (ContextType.ANDROID_BILLING) == true)
      {
        return new AndroidBillingContext ();
      }
    } // end if

    // A null or unrecognised context type returns null rather than throwing.
    return null;
  } // end createContext (String)

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose () {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize () {}
}
