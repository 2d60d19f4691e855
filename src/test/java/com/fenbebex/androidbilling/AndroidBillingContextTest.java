/*
 * Drives the billing extension's context through AirHost as AIR would call it, against the billing
 * store that AirHostExample installs, and checks both the returned results and the dispatched
 * events. Every test gets a fresh context from setUp, and events collects each dispatched event as
 * "code level" text. The getters then hand out the data of the last event. Most tests first run
 * startService, because calls such as consumeItem throw before a start has created the billing.
 * Between operations, flagEndAsync must free the context. callNow leaves the store's work pending
 * until AirHostExample.settle runs it, as the in-progress checks show.
 */
package com.fenbebex.androidbilling;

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

import example.AirHost;
import example.AirHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The earlier billing extension through its own context, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingContextTest {
	/**
	 * Prefix of AndroidBillingResult's toString; the asserted strings read "(code, message,
	 * value)" after it.
	 */
	private static final String RESULT = AndroidBillingResult.class.getName();

	private AirHost air;
	private List<String> events;

	@Before
	public void setUp() {
		// Installs the billing store before the extension is created, so each test's context talks
		// to a newly installed store.
		AirHostExample.installBillingStore();
		air = new AirHost(new AndroidBillingExtension(), "AndroidBillingContext");
		events = air.events;
	}

	/**
	 * Starts billing, then calls flagEndAsync so the test's first call is not refused as
	 * overlapping the start, then clears events so assertions see only what follows.
	 */
	private void startService() throws Exception {
		air.call("startBillingService", text(KEY));
		air.call("flagEndAsync");
		events.clear();
	}

	@Test
	public void startAndStopBillingService() throws Exception {
		// Code 0 with null message and value marks a successful start, which dispatches exactly
		// one serviceReady event.
		assertEquals(RESULT + "(0, null, null)", air.call("startBillingService", text(KEY)).toString());
		assertEquals(Arrays.asList("serviceReady status"), events);
		assertTrue(air.call("isBillingServiceRunning").getAsBool());
		assertEquals(RESULT + "(0, null, true)", air.call("areSubscriptionsSupported").toString());

		air.call("stopBillingService");
		assertEquals(false, air.call("isBillingServiceRunning").getAsBool());
		// With nothing left running, a second stop answers code 1001 instead of 0.
		assertEquals(RESULT + "(1001, null, null)", air.call("stopBillingService").toString());
	}

	@Test
	public void loadItemDetailsGivesTheCatalogueItemsAsked() throws Exception {
		startService();
		// unknown_item is not in the catalogue, so of the two ids asked only coins_500 comes back,
		// giving a length of 1.
		air.call("loadItemDetails", ids("coins_500", "unknown_item"));
		assertEquals(Arrays.asList("itemDetailsLoaded status"), events);

		FREArray items = (FREArray) air.call("getBillingEvent").getProperty("itemDetails");
		assertEquals(1, items.getLength());
		// String properties print with their quotes, as FREObject text values show in toString.
		assertEquals("\"$3.99\" \"500 Coins\"", items.getObjectAt(0).getProperty("price") + " " + items.getObjectAt(0).getProperty("title"));
	}

	@Test
	public void loadPlayerInventoryFindsNothingOwned() throws Exception {
		startService();
		air.call("loadPlayerInventory", FREObject.newObject(true), ids());
		assertEquals(Arrays.asList("inventoryLoaded status"), events);
		assertEquals(0, ((FREArray) air.call("getBillingEvent").getProperty("purchases")).getLength());
	}

	@Test
	public void purchasesEndCancelledInTheStore() throws Exception {
		startService();
		air.call("purchaseItem", text("coins_100"), text("payload-1"));
		// The store ends the purchase flow as cancelled, code -1005, and the error event names the
		// item requested.
		assertEquals(Arrays.asList("purchaseFailed error"), events);
		assertEquals(AndroidBillingErrorEvent.class.getName() + "(\"purchaseFailed\", false, false, \"User canceled.\", -1005) "
				+ "{itemId=\"coins_100\"}", air.call("getBillingErrorEvent").toString());

		// Frees the context after the failed purchase; events keeps accumulating, so the second
		// failure is appended, not replacing the first.
		air.call("flagEndAsync");
		air.call("purchaseSubscriptionItem", text("vip_month"), text("payload-2"));
		assertEquals(Arrays.asList("purchaseFailed error", "purchaseFailed error"), events);
		assertTrue(air.call("getBillingErrorEvent").toString().contains("\"User canceled.\", -1005) {itemId=\"vip_month\"}"));
	}

	@Test
	public void consumeItemFailsForAnItemNotOwned() throws Exception {
		startService();
		// Nothing is owned, so the consume fails with -1008 and a message naming the item.
		air.call("consumeItem", text("coins_100"));
		assertEquals(Arrays.asList("consumeFailed error"), events);
		assertTrue(air.call("getBillingErrorEvent").toString()
				.contains("\"The given itemId 'coins_100' doesn't exist in the user's current inventory.\", -1008"));
	}

	@Test
	public void isOperationInProgressWhileTheBillingWorks() throws Exception {
		startService();
		// callNow keeps the load pending, so the context reports an operation in progress until
		// settle completes it.
		air.callNow("loadItemDetails", ids("coins_100"));
		assertTrue(air.callNow("isOperationInProgress").getAsBool());
		AirHostExample.settle();
		assertEquals(false, air.call("isOperationInProgress").getAsBool());
	}

	@Test
	public void launchProductPageOpensTheAppsMarketPage() throws Exception {
		air.callNow("launchProductPage");
		Intent page = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=" + air.activity.getPackageName(), page.getDataString());
	}

	@Test
	public void logFunctionsDoNothing() throws Exception {
		assertNull(air.call("logDebugFromAS3", text("debug")));
		assertNull(air.call("logErrorFromAS3", text("error")));
	}

	@Test
	public void theGettersReadTheLastEventOnceEitherWay() throws Exception {
		startService();
		air.call("loadItemDetails", ids("coins_100"));
		// Reading the error getter after a success already takes the stored event, so the plain
		// getter that follows also gets null: each event is read at most once, by whichever getter
		// comes first.
		assertNull(air.call("getBillingErrorEvent"));
		assertNull(air.call("getBillingEvent"));

		air.call("flagEndAsync");
		air.call("loadItemDetails", ids("coins_100"));
		assertEquals("\"itemDetailsLoaded\"", air.call("getBillingEvent").toString().split("[(,]")[1]);
		// The same event asked a second time is gone.
		assertNull(air.call("getBillingEvent"));
	}

	@Test
	public void aCallMadeWhileOneRunsFailsOnlyWithinItsOwnKind() throws Exception {
		startService();
		air.call("loadItemDetails", ids("coins_100"));
		// Made before flagEndAsync, this consume dispatches nothing at all, whereas the second
		// loadItemDetails below fails with the overlap message; only the consume after
		// flagEndAsync dispatches consumeFailed, as the third event.
		air.call("consumeItem", text("coins_100"));
		assertEquals(Arrays.asList("itemDetailsLoaded status"), events);

		air.call("loadItemDetails", ids("coins_500"));
		assertEquals(Arrays.asList("itemDetailsLoaded status", "itemDetailsFailed error"), events);
		assertTrue(air.call("getBillingErrorEvent").toString().contains("\"Can't start async operation (loadItemDetails) "
				+ "because another async operation(loadItemDetails) is in progress.\", -1008"));

		air.call("flagEndAsync");
		air.call("consumeItem", text("coins_100"));
		assertEquals("consumeFailed error", events.get(2));
	}

	@Test
	public void callsTheBillingRefusesWhileALoadRunsFailToTheirOwnCallers() throws Exception {
		startService();
		air.callNow("loadItemDetails", ids("coins_100"));
		// The second load, made while the first is still pending, is refused at once with
		// itemDetailsFailed.
		air.callNow("loadItemDetails", ids("coins_500"));
		air.callNow("flagEndAsync");
		// The context is free again, but the billing still loads.
		air.callNow("consumeItem", text("coins_100"));
		air.callNow("flagEndAsync");
		air.callNow("purchaseItem", text("coins_100"), text("payload-1"));
		air.callNow("flagEndAsync");
		air.callNow("purchaseSubscriptionItem", text("vip_month"), text("payload-2"));
		air.callNow("flagEndAsync");
		air.callNow("loadPlayerInventory", FREObject.newObject(true), ids());
		air.callNow("flagEndAsync");
		air.callNow("loadItemDetails", ids("coins_500"));
		// Every call refused while the first load runs fails with an event of its own kind, yet
		// that first load is still in progress.
		assertTrue(air.callNow("isOperationInProgress").getAsBool());
		assertEquals(Arrays.asList("itemDetailsFailed error", "consumeFailed error", "purchaseFailed error", "purchaseFailed error",
				"inventoryFailed error", "itemDetailsFailed error"), events);

		AirHostExample.settle();
		// Once settled, the first load finally succeeds, as the seventh event after the six
		// refusals.
		assertEquals("itemDetailsLoaded status", events.get(6));
	}

	@Test
	public void aRefusedCallLeavesTheDataOfTheOperationBeforeIt() throws Exception {
		startService();
		air.call("loadItemDetails", ids("coins_100"));
		// Made without flagEndAsync, this purchase is refused and leaves the loaded item details
		// still readable.
		air.call("purchaseItem", text("coins_500"), text("payload-1"));
		assertEquals(1, ((FREArray) air.call("getBillingEvent").getProperty("itemDetails")).getLength());

		air.call("flagEndAsync");
		air.callNow("purchaseItem", text("coins_100"), text("payload-1"));
		air.callNow("purchaseItem", text("coins_500"), text("payload-2"));
		// The refused purchase reports its own item id; after settle, the running purchase's error
		// still names coins_100, so the refusal did not replace its item.
		assertTrue(air.callNow("getBillingErrorEvent").toString().contains("{itemId=\"coins_500\"}"));
		AirHostExample.settle();
		assertTrue(air.call("getBillingErrorEvent").toString().contains("\"User canceled.\", -1005) {itemId=\"coins_100\"}"));
	}

	@Test
	public void aCallBeforeStartBillingServiceLeavesTheStartFree() throws Exception {
		// Before a start there is no billing, so consume throws; the start that follows still
		// succeeds, so the failed call left the context free.
		assertThrows(NullPointerException.class, () -> air.callNow("consumeItem", text("coins_100")));
		air.call("startBillingService", text(KEY));
		assertEquals(Arrays.asList("serviceReady status"), events);
	}

	@Test
	public void aSecondStartWhileTheFirstRunsKeepsTheBillingItStarts() throws Exception {
		air.callNow("startBillingService", text(KEY));
		// The second start, made before the first settles, fails as serviceNotSupported, while the
		// first still completes and billing ends up running.
		air.callNow("startBillingService", text(KEY));
		AirHostExample.settle();
		assertEquals(Arrays.asList("serviceNotSupported error", "serviceReady status"), events);
		assertTrue(air.call("isBillingServiceRunning").getAsBool());
	}

	@Test
	public void onlyItsContextTypeGivesAContext() {
		AndroidBillingExtension extension = new AndroidBillingExtension();
		assertTrue(extension.createContext("AndroidBillingContext") instanceof AndroidBillingContext);
		// Any other context type, and null, yields no context.
		assertNull(extension.createContext("hockey_app_context"));
		assertNull(extension.createContext(null));
	}
}
