package com.fenbebex.androidbilling;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.melravo.androidbilling.util.Purchase;

import java.util.List;

/**
 * An object to store purchase details to or from an ActionScript object.
 */
public class AndroidBillingPurchase extends AndroidBillingObject
{
  /**
   * Fully qualified ActionScript class name; must match that class exactly, as it names both the
   * vector element type and each object.
   */
  private static final String ANDROID_BILLING_PURCHASE = "com.fenbebex.androidbilling.AndroidBillingPurchase";

  String developerPayload;
  String itemId;
  String itemType;
  String jsonData;
  String orderId;
  long purchaseTime;
  String purchaseToken;
  String signature;

  /**
   * Convenience method to convert a collection of Purchase objects to a vector of ActionScript objects.
   * 
   * @param purchases
   *          is a collection of Purchase objects to convert to ActionScript objects.
   * @return A vector of ActionScript objects of the specified purchases.
   */
  public static final FREObject freVector (final List<Purchase> purchases)
  {
    FREArray result = null;

    if (purchases == null)
      return null;

    final int ELEMENT_COUNT = purchases.size ();

    try
    {
      // Fixed-length vector; an empty list gives an empty vector, not null.
      result = FREArray.newArray (ANDROID_BILLING_PURCHASE, ELEMENT_COUNT, true);

      for (int i = 0; i < ELEMENT_COUNT; i++)
      {
        AndroidBillingPurchase nextPurchase = new AndroidBillingPurchase (purchases.get (i));
        // A null from toFREObject is stored as a null element.
        result.setObjectAt (i, nextPurchase.toFREObject ());
      } // end for
    } // end try
    catch (Exception e)
    {
      // Any failure discards the partial vector, including a NullPointerException from a null list
      // element in the constructor.
      result = null;
    } // end catch

    return result;
  } // end freVector (List<Purchase>)

  /**
   * Provides class initialization.
   */
  public AndroidBillingPurchase (final Purchase purchase)
  {
    // Purchase must be non-null; every field is copied once here, so later changes to the Purchase
    // are not reflected.
    developerPayload = purchase.getDeveloperPayload ();
    itemId = purchase.getSku ();
    itemType = purchase.getItemType ();
    jsonData = purchase.getOriginalJson ();
    orderId = purchase.getOrderId ();
    purchaseTime = purchase.getPurchaseTime ();
    purchaseToken = purchase.getToken ();
    signature = purchase.getSignature ();
  } // end constructor (Purchase)

  /**
   * {@inheritDoc}
   */
  @Override
  public FREObject toFREObject ()
  {
    FREObject result = null;

    try
    {
      result = FREObject.newObject (ANDROID_BILLING_PURCHASE, null);
      result.setProperty ("developerPayload", freString (developerPayload));
      result.setProperty ("itemId", freString (itemId));
      result.setProperty ("itemType", freString (itemType));
      result.setProperty ("jsonData", freString (jsonData));
      result.setProperty ("orderId", freString (orderId));
      // Sent as a Number (double), exact only up to 2^53.
      result.setProperty ("purchaseTime", freLong (purchaseTime));
      result.setProperty ("purchaseToken", freString (purchaseToken));
      result.setProperty ("signature", freString (signature));
    } // end try
    catch (Exception e)
    {
      // Any failure returns null instead of a partly filled object.
      result = null;
    } // end catch

    return result;
  } // end toFREObject ()
} // end class
