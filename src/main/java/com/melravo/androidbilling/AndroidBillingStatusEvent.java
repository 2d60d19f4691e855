/*
 * Defines a fixed set of billing status events, each pairing a code string with a level of either
 * "status" or "error"; the private constructor means the static constants here are the only
 * instances. involvesInventory and involvesPurchase sort an event into a group by comparing it
 * against those constants.
 */
package com.melravo.androidbilling;

public class AndroidBillingStatusEvent {

  /**
   * UNDEFINED, SERVICE_NOT_SUPPORTED and SERVICE_READY belong to neither group.
   */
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

  private final String _code;
  private final String _level;

  private AndroidBillingStatusEvent(String code, String level) {
    _code = code;
    _level = level;
  }

  public String getCode() {
    return _code;
  }

  public String getLevel() {
    return _level;
  }

  /**
   * equals is not overridden, so these checks compare object identity. That works because only the
   * constants can exist.
   */
  public boolean involvesInventory() {
    return equals(INVENTORY_FAILED) || equals(INVENTORY_LOADED) || equals(ITEM_DETAILS_FAILED) || equals(ITEM_DETAILS_LOADED);
  }

  public boolean involvesPurchase() {
    return equals(CONSUME_FAILED) || equals(CONSUME_SUCCEEDED) || equals(PURCHASE_FAILED) || equals(PURCHASE_SUCCEEDED);
  }
}
