/*
 * Drives the billing context through AirHost as AIR calls it, against the store AirHostExample
 * installs, and keeps that store so a test can add purchases to it. Each dispatched event is
 * recorded as "code id". The id is the text that getBillingEvent and getBillingErrorEvent take to
 * fetch that event's data, and each id's data can be read only once. startService starts billing,
 * frees the context with flagEndAsync and clears events, so most tests see ids from 3 on. callNow
 * leaves the store's work pending until AirHostExample.settle; call, as used here, returns with
 * the work done and its events already recorded.
 */
package com.melravo.androidbilling;

import static example.AirHost.KEY;
import static example.AirHost.ids;
import static example.AirHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingStore;

import example.AirHost;
import example.AirHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The current billing extension through its context, as AIR calls it, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingContextTest {
	private InAppBillingStore store;
	private AirHost air;
	private List<String> events;

	@Before
	public void setUp() {
		store = AirHostExample.installBillingStore();
		air = new AirHost(new AndroidBillingExtension(), "AndroidBillingContext");
		events = air.events;
	}

	/**
	 * Shorthands for AirHost's two ways of calling, so test bodies name only the function and its
	 * arguments.
	 */
	private FREObject callNow(String function, FREObject... args) throws Exception {
		return air.callNow(function, args);
	}

	private FREObject call(String function, FREObject... args) throws Exception {
		return air.call(function, args);
	}

	/**
	 * Start, free the context, then forget the start's serviceReady event; the start takes id 2,
	 * so later operations number from 3.
	 */
	private void startService() throws Exception {
		call("startBillingService", text(KEY));
		call("flagEndAsync");
		events.clear();
	}

	@Test
	public void startAndStopBillingService() throws Exception {
		assertEquals(AndroidBillingResult.class.getName() + "(0, null, null)", call("startBillingService", text(KEY)).toString());
		assertEquals(Arrays.asList("serviceReady 2"), events);
		assertTrue(call("isBillingServiceRunning").getAsBool());
		assertEquals(AndroidBillingResult.class.getName() + "(0, null, true)", call("areSubscriptionsSupported").toString());

		call("stopBillingService");
		assertEquals(false, call("isBillingServiceRunning").getAsBool());
		assertEquals(AndroidBillingResult.class.getName() + "(1001, null, null)", call("stopBillingService").toString());
		// After stop there is no billing to ask, so areSubscriptionsSupported answers code 2 with
		// "Billing is null." and false.
		assertEquals(AndroidBillingResult.class.getName() + "(2, \"Billing is null.\", false)",
				call("areSubscriptionsSupported").toString());
	}

	@Test
	public void loadItemDetailsGivesTheCatalogueItemsAsked() throws Exception {
		startService();
		// Of three ids, unknown_item is dropped and the two catalogue items come back in the order
		// asked.
		call("loadItemDetails", ids("coins_100", "coins_500", "unknown_item"));
		assertEquals(Arrays.asList("itemDetailsLoaded 3"), events);

		// "3" is the id from the itemDetailsLoaded event just recorded.
		FREArray items = (FREArray) call("getBillingEvent", text("3")).getProperty("itemDetails");
		assertEquals(2, items.getLength());
		assertEquals("\"$0.99\" \"100 Coins\"", items.getObjectAt(0).getProperty("price") + " " + items.getObjectAt(0).getProperty("title"));
		assertEquals("\"$3.99\" \"500 Coins\"", items.getObjectAt(1).getProperty("price") + " " + items.getObjectAt(1).getProperty("title"));
	}

	@Test
	public void loadPlayerInventoryFindsNothingOwned() throws Exception {
		startService();
		call("loadPlayerInventory", FREObject.newObject(true), ids("coins_100"));
		assertEquals(Arrays.asList("inventoryLoaded 3"), events);

		FREObject event = call("getBillingEvent", text("3"));
		assertEquals(0, ((FREArray) event.getProperty("purchases")).getLength());
		// With true and one id, the inventory holds no purchases but one item detail, the one for
		// coins_100.
		assertEquals(1, ((FREArray) event.getProperty("itemDetails")).getLength());
	}

	@Test
	public void purchasesEndCancelledInTheStore() throws Exception {
		startService();
		call("purchaseItem", text("coins_100"), text("payload-1"));
		assertEquals(Arrays.asList("purchaseFailed 3"), events);
		FREObject error = call("getBillingErrorEvent", text("3"));
		assertEquals(AndroidBillingErrorEvent.class.getName() + "(\"purchaseFailed\", false, false, \"User canceled.\", -1005) "
				+ "{itemId=\"coins_100\"}", error.toString());

		call("flagEndAsync");
		call("purchaseSubscriptionItem", text("vip_month"), text("payload-2"));
		// The subscription purchase takes the next id, 4, and its error is fetched by that id.
		assertEquals(Arrays.asList("purchaseFailed 3", "purchaseFailed 4"), events);
		assertTrue(call("getBillingErrorEvent", text("4")).toString().contains("\"User canceled.\", -1005"));
	}

	@Test
	public void consumeItemFailsForAnItemNotOwned() throws Exception {
		startService();
		call("consumeItem", text("coins_100"));
		assertEquals(Arrays.asList("consumeFailed 3"), events);
		assertTrue(call("getBillingErrorEvent", text("3")).toString()
				.contains("\"The given itemId 'coins_100' doesn't exist in the user's current inventory.\", -1008"));
	}

	@Test
	public void operationIdAndInProgressFollowTheRunningOperation() throws Exception {
		startService();
		callNow("loadItemDetails", ids("coins_100"));
		// operationId is 1 while the load is pending and -1 after settle, when nothing runs.
		assertEquals(1, callNow("operationId").getAsInt());
		assertTrue(callNow("isOperationInProgress").getAsBool());
		AirHostExample.settle();
		assertEquals(-1, call("operationId").getAsInt());
		assertEquals(false, call("isOperationInProgress").getAsBool());
	}

	@Test
	public void launchProductPageOpensTheAppsMarketPage() throws Exception {
		callNow("launchProductPage");
		Intent page = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=" + air.activity.getPackageName(), page.getDataString());
	}

	@Test
	public void logFunctionsDoNothing() throws Exception {
		assertNull(call("logDebugFromAS3", text("debug")));
		assertNull(call("logErrorFromAS3", text("error")));
	}

	@Test
	public void callsMadeWhileOneRunsWaitForFlagEndAsyncLatestFirst() throws Exception {
		call("startBillingService", text(KEY));
		call("loadItemDetails", ids("coins_100"));
		// Made before any flagEndAsync, load and consume are held rather than refused; each
		// flagEndAsync runs the latest held call, so consume runs first and takes id 3, and the
		// load then takes 4.
		call("consumeItem", text("coins_100"));
		assertEquals(Arrays.asList("serviceReady 2"), events);

		call("flagEndAsync");
		assertEquals(Arrays.asList("serviceReady 2", "consumeFailed 3"), events);
		call("flagEndAsync");
		assertEquals(Arrays.asList("serviceReady 2", "consumeFailed 3", "itemDetailsLoaded 4"), events);
	}

	@Test
	public void aResultIsReadOnce() throws Exception {
		startService();
		call("loadItemDetails", ids("coins_100"));
		// The error getter with id 3 takes that id's data even though it was a success, so the
		// plain getter then finds nothing.
		assertNull(call("getBillingErrorEvent", text("3")));
		assertNull(call("getBillingEvent", text("3")));

		call("flagEndAsync");
		call("loadItemDetails", ids("coins_100"));
		assertEquals("\"itemDetailsLoaded\"", call("getBillingEvent", text("4")).toString().split("[(,]")[1]);
		assertNull(call("getBillingEvent", text("4")));
	}

	@Test
	public void aPurchaseTheStoreWasGivenFailsTheSignatureCheck() throws Exception {
		// A purchase and its signature are given to the store before start. The inventory then
		// lists no purchases, and consuming that item afterwards fails as not owned.
		store.addPurchase("inapp", "{\"orderId\":\"order-1\",\"productId\":\"coins_100\",\"purchaseTime\":1,"
				+ "\"purchaseToken\":\"token-1\"}", "c2lnbmVkIGJ5IG5vIGtleQ==");
		startService();
		call("loadPlayerInventory", FREObject.newObject(false), ids());
		assertEquals(0, ((FREArray) call("getBillingEvent", text("3")).getProperty("purchases")).getLength());

		call("flagEndAsync");
		call("consumeItem", text("coins_100"));
		assertEquals(Arrays.asList("inventoryLoaded 3", "consumeFailed 4"), events);
	}

	@Test
	public void callsRefusedWhileALoadRunsFailToTheirOwnCallers() throws Exception {
		startService();
		callNow("loadItemDetails", ids("coins_100"));
		// Loading the inventory while loadItemDetails is pending is refused with -1008, and the
		// message names both operations.
		callNow("loadPlayerInventory", FREObject.newObject(true), ids());
		assertEquals(Arrays.asList("inventoryFailed 3"), events);
		assertTrue(callNow("getBillingErrorEvent", text("3")).toString().contains("\"Can't start async operation (loadPlayerInventory) "
				+ "because another async operation(loadItemDetails) is in progress.\", -1008"));

		callNow("flagEndAsync");
		// The context is free again, but the billing still loads.
		callNow("consumeItem", text("coins_100"));
		callNow("flagEndAsync");
		callNow("purchaseItem", text("coins_100"), text("payload-1"));
		// Even once flagEndAsync frees the context, consume and purchase fail with ids 4 and 5
		// while the load stays in progress.
		assertEquals(Arrays.asList("inventoryFailed 3", "consumeFailed 4", "purchaseFailed 5"), events);
		assertTrue(callNow("isOperationInProgress").getAsBool());
	}

	@Test
	public void consumeOrPurchaseBeforeStartBillingServiceLeavesTheStartFree() throws Exception {
		// Both throw before a start, as there is no billing; the start after them still succeeds,
		// so neither left the context busy.
		assertThrows(NullPointerException.class, () -> callNow("consumeItem", text("coins_100")));
		assertThrows(NullPointerException.class, () -> callNow("purchaseItem", text("coins_100"), text("payload-1")));
		call("startBillingService", text(KEY));
		assertEquals(Arrays.asList("serviceReady 2"), events);
	}

	@Test
	public void aSecondStartWhileTheFirstRunsKeepsTheBillingItStarts() throws Exception {
		callNow("startBillingService", text(KEY));
		callNow("startBillingService", text(KEY));
		AirHostExample.settle();
		// The second start fails as serviceNotSupported and takes id 2; the first, once settled,
		// reports ready with id 3.
		assertEquals(Arrays.asList("serviceNotSupported 2", "serviceReady 3"), events);
		assertTrue(call("isBillingServiceRunning").getAsBool());
	}

	@Test
	public void loadingBeforeStartBillingServiceHasNoBillingToAsk() throws Exception {
		// As the context says, every call but startBillingService needs the billing it creates.
		assertThrows(NullPointerException.class, () -> callNow("loadItemDetails", ids("coins_100")));
		// The throw comes before any event is dispatched.
		assertEquals(Collections.emptyList(), events);
	}
}
