package com.fenbebex.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.SkuDetails;

import java.util.List;

/**
 * An object to store item details to or from an ActionScript object.
 */
public class AndroidBillingItem extends AndroidBillingObject
{
  /**
   * Fully qualified ActionScript class name, used both as the vector element type and for each
   * element object; it must match that class exactly.
   */
  private static final String ANDROID_BILLING_ITEM = "com.fenbebex.androidbilling.AndroidBillingItem";

  /**
   * @return A collection of AndroidBillingItem instances for the specified SkuDetails list.
   */
  public static final FREObject freVector (final List<SkuDetails> items)
  {
    FREArray result = null;

    if (items == null)
      return null;

    final int ELEMENT_COUNT = items.size ();

    try
    {
      // Fixed-length vector with exactly ELEMENT_COUNT slots; an empty list gives an empty vector,
      // not null.
      result = FREArray.newArray (ANDROID_BILLING_ITEM, ELEMENT_COUNT, true);

      for (int i = 0; i < ELEMENT_COUNT; i++)
      {
        final AndroidBillingItem nextItem = new AndroidBillingItem (items.get (i));
        // A null from toFREObject is stored as a null element instead of stopping the loop.
        result.setObjectAt (i, nextItem.toFREObject ());
      } // end for
    } // end try
    catch (final Exception e)
    {
      // Any failure discards the partly filled vector, so callers get null, the same as for a null
      // list.
      result = null;
    } // end catch

    return result;
  } // end freVector (List<SkuDetails>)

  /**
   * Class constructor.
   */
  public AndroidBillingItem (final SkuDetails details)
  {
    skuDetails = details;
  } // end constructor (SkuDetails)

  /**
   * {@inheritDoc}
   */
  @Override
  public FREObject toFREObject ()
  {
    FREObject result = null;

    // Null details give null rather than an ActionScript object with empty fields.
    if (skuDetails == null)
      return null;

    final String description = skuDetails.getDescription ();
    final String itemId = skuDetails.getSku ();
    final String itemType = skuDetails.getType ();
    final String price = skuDetails.getPrice ();
    final String title = skuDetails.getTitle ();

    try
    {
      // The object is built with no constructor arguments and filled by property; a null string
      // arrives as a null property.
      result = FREObject.newObject (ANDROID_BILLING_ITEM, null);
      result.setProperty ("description", freString (description));
      result.setProperty ("itemId", freString (itemId));
      result.setProperty ("itemType", freString (itemType));
      result.setProperty ("price", freString (price));
      result.setProperty ("title", freString (title));
    } // end try
    catch (Exception e)
    {
      result = null;
    } // end catch

    return result;
  } // end toFREObject ()

  /**
   * Contains the item data returned from the server.
   */
  SkuDetails skuDetails;
} // end class
