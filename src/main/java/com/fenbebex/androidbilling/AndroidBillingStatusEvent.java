/*
 * Defines a closed set of billing status events, each pairing a code string with a level of either
 * "error" or "status". The constructor is private, so the eleven constants below are the only
 * instances that can exist. Callers read the code and level through the getters. They can use the
 * two involves methods to sort an event into the inventory group or the purchase group.
 */
package com.fenbebex.androidbilling;

/**
 * Identifies a billing status event.
 */
@SuppressWarnings ("serial")
public class AndroidBillingStatusEvent
{
  // Each failure event carries the level "error", while success events and UNDEFINED carry
  // "status".
  public static final AndroidBillingStatusEvent UNDEFINED = new AndroidBillingStatusEvent("undefined", "status");
  public static final AndroidBillingStatusEvent CONSUME_FAILED = new AndroidBillingStatusEvent("consumeFailed", "error");
  public static final AndroidBillingStatusEvent CONSUME_SUCCEEDED = new AndroidBillingStatusEvent("consumeSucceeded", "status");
  public static final AndroidBillingStatusEvent INVENTORY_FAILED = new AndroidBillingStatusEvent("inventoryFailed", "error");
  public static final AndroidBillingStatusEvent INVENTORY_LOADED = new AndroidBillingStatusEvent("inventoryLoaded", "status");
  public static final AndroidBillingStatusEvent ITEM_DETAILS_FAILED = new AndroidBillingStatusEvent("itemDetailsFailed", "error");
  public static final AndroidBillingStatusEvent ITEM_DETAILS_LOADED = new AndroidBillingStatusEvent("itemDetailsLoaded", "status");
  public static final AndroidBillingStatusEvent PURCHASE_FAILED = new AndroidBillingStatusEvent("purchaseFailed", "error");
  public static final AndroidBillingStatusEvent PURCHASE_SUCCEEDED = new AndroidBillingStatusEvent("purchaseSucceeded", "status");
  public static final AndroidBillingStatusEvent SERVICE_NOT_SUPPORTED = new AndroidBillingStatusEvent("serviceNotSupported", "error");
  public static final AndroidBillingStatusEvent SERVICE_READY = new AndroidBillingStatusEvent("serviceReady", "status");
  
  /**
   * Provides class initialization.
   */
  private AndroidBillingStatusEvent(final String statusCode, final String statusLevel)
  {
    // Both fields are final and set only here, so a constant's code and level never change after
    // class initialization.
    _code = statusCode;
    _level = statusLevel;
  } // end constructor (String, String)

  /**
   * Retrieves the status event code.
   */
  public String getCode()
  {
    return _code;
  } // end getCode ()

  /**
   * Retrieves the status event level.
   */
  public String getLevel()
  {
    return _level;
  } // end getLevel ()

  /**
   * Identifies if this event is related to an inventory.
   */
  public boolean involvesInventory()
  {
    // The class does not override equals, so these checks compare object identity. That is enough
    // here because the private constructor guarantees that only the shared constants are ever
    // compared.
    if ( (this.equals(AndroidBillingStatusEvent.INVENTORY_FAILED) == true) ||
         (this.equals(AndroidBillingStatusEvent.INVENTORY_LOADED) == true) ||
         (this.equals(AndroidBillingStatusEvent.ITEM_DETAILS_FAILED) == true) ||
         (this.equals(AndroidBillingStatusEvent.ITEM_DETAILS_LOADED) == true) )
    {
      return true;
    } // end if

    return false;
  } // end involvesInventory ()

  /**
   * Identifies if this event is related to a purchase.
   */
  public boolean involvesPurchase()
  {
    // UNDEFINED, SERVICE_NOT_SUPPORTED and SERVICE_READY belong to neither group, so they return
    // false from both this method and involvesInventory.
    if ( (this.equals(AndroidBillingStatusEvent.CONSUME_FAILED) == true) ||
         (this.equals(AndroidBillingStatusEvent.CONSUME_SUCCEEDED) == true) ||
         (this.equals(AndroidBillingStatusEvent.PURCHASE_FAILED) == true) ||
         (this.equals(AndroidBillingStatusEvent.PURCHASE_SUCCEEDED) == true) )
    {
      return true;
    } // end if

    return false;
  } // end involvesPurchase ()

  private final String _code;
  private final String _level;
} // end class
