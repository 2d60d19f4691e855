/*
 * Drives the reward popup activity through the extension's openPopup and closePopup functions, and
 * also directly through OneRewardPopup.open. Opening starts an intent on the host activity. Each
 * test launches that intent with Robolectric, finds the WebView three levels inside the content
 * view, and talks to the page through the JavaScript interface registered as "APP". Results reach
 * AIR as OneRewardPopupEvent status events; they reach a given StringCallback instead, and, when
 * opened without one, the broadcast receiver for DATA_ACTION. tearDown destroys every popup not
 * yet destroyed through its controller.
 */
package com.melvaren.one.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.fre.FREObject;
import com.melvaren.one.reward.ane.OneRewardANEExtension;
import com.melvaren.one.reward.events.OneRewardPopupEvent;
import com.melvaren.one.reward.popup.JSInterface;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.OneRewardPopupBroadcastReceiver;
import com.melvaren.one.reward.popup.PopupConfig;
import com.melvaren.one.reward.popup.StringCallback;

import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneRewardPopupTest {

	private static final String CDN = "https://cdn.example.com/";

	/**
	 * Holds the controller of each launched popup so destroy and tearDown can drive its lifecycle
	 * later.
	 */
	private final List<ActivityController<OneRewardPopup>> popups = new ArrayList<ActivityController<OneRewardPopup>>();
	private AirHost air;
	private List<String> events;
	private Activity host;

	@Before
	public void setUp() {
		air = new AirHost(new OneRewardANEExtension(), "any");
		events = air.events;
		host = air.activity;
	}

	@After
	public void tearDown() {
		for (ActivityController<OneRewardPopup> popup : popups) {
			if (!popup.get().isDestroyed()) {
				popup.pause().stop().destroy();
			}
		}
	}

	private OneRewardPopup openPopup() throws Exception {
		// The last six arguments become the widget URL's query parameters, in this order.
		air.callNow("openPopup", new FREObject[] {
				FREObject.newObject(5), FREObject.newObject(1.5), FREObject.newObject(CDN),
				FREObject.newObject(CDN + "widget"), FREObject.newObject("key1"), FREObject.newObject("user1"),
				FREObject.newObject("session1"), FREObject.newObject("coins"), FREObject.newObject("android"),
				FREObject.newObject("deep1") });
		return launch(shadowOf(host).getNextStartedActivity());
	}

	private OneRewardPopup launch(Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		popups.add(Robolectric.buildActivity(OneRewardPopup.class, intent).setup());
		return popups.get(popups.size() - 1).get();
	}

	/**
	 * Pausing, stopping and destroying runs the popup's close path, where it reports close.
	 */
	private void destroy(OneRewardPopup popup) {
		for (ActivityController<OneRewardPopup> controller : popups) {
			if (controller.get() == popup) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** The WebView inside the backdrop's inner layout. */
	private static WebView webView(Activity popup) {
		ViewGroup content = popup.findViewById(android.R.id.content);
		// Content view, then the backdrop, then its inner layout, then the WebView as that
		// layout's first child.
		return (WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	private static JSInterface bridge(Activity popup) {
		return (JSInterface) shadowOf(webView(popup)).getJavascriptInterface("APP");
	}

	@Test
	public void openPopupLoadsTheWidgetWithItsParametersBehindASpinner() throws Exception {
		OneRewardPopup popup = openPopup();

		assertEquals(CDN + "widget?appKey=key1&userId=user1&sessionId=session1&currency=coins&platform=android&deeplink=deep1",
				shadowOf(webView(popup)).getLastLoadedUrl());
		// The page stays invisible until the bridge reports it shown.
		assertEquals(View.INVISIBLE, webView(popup).getVisibility());
	}

	@Test
	public void bridgeShowsThePageAndPassesItsResultAsStatusEvent() throws Exception {
		OneRewardPopup popup = openPopup();
		ViewGroup backdrop = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);

		bridge(popup).setWebViewAsVisible();
		bridge(popup).onDataFromPopup(OneRewardPopupEvent.COMPLETE);

		assertEquals(View.VISIBLE, webView(popup).getVisibility());
		// After setWebViewAsVisible the backdrop keeps a single child, and the page's COMPLETE
		// reaches AIR as one status event.
		assertEquals(1, backdrop.getChildCount());
		assertEquals(Arrays.asList("OneRewardPopupEvent OneRewardPopupEvent.complete"), events);
	}

	@Test
	public void closePopupFinishesThePopupWhichReportsClose() throws Exception {
		OneRewardPopup popup = openPopup();

		air.callNow("closePopup");
		// closePopup only finishes the activity; the close event appears once the popup is
		// destroyed.
		assertTrue(popup.isFinishing());
		destroy(popup);

		assertEquals(Arrays.asList("OneRewardPopupEvent OneRewardPopupEvent.close"), events);
	}

	@Test
	public void onlyAPopupLeftAloneTimesOut() throws Exception {
		OneRewardPopup alone = openPopup();
		Intent intent = alone.getIntent();
		// Three popups from one intent: one left alone, one whose page cancels its timer, and one
		// closed by back and destroyed.
		OneRewardPopup pageUp = launch(intent);
		OneRewardPopup closedByBack = launch(intent);
		bridge(pageUp).cancelTimer();
		closedByBack.onBackPressed();
		destroy(closedByBack);
		events.clear();

		// Waits 31 seconds of real time for the timers; only the popup left alone reports a
		// timeout and finishes.
		Thread.sleep(31000);

		assertEquals(Arrays.asList("OneRewardPopupEvent OneRewardPopupEvent.timeout"), events);
		assertTrue(alone.isFinishing());
		assertFalse(pageUp.isFinishing());
	}

	@Test
	public void withoutCallbackResultsGoToTheBroadcastReceiver() {
		final List<String> received = new ArrayList<String>();
		host.registerReceiver(new OneRewardPopupBroadcastReceiver().setDataCallback(new StringCallback() {
			@Override
			public void pass(String data) {
				received.add(data);
			}
		}), new IntentFilter(OneRewardPopup.DATA_ACTION), Context.RECEIVER_NOT_EXPORTED);
		OneRewardPopup.open(host, new PopupConfig(5, CDN, CDN + "widget", "key1", "user1", "session1", "coins", "android", "deep1"));
		OneRewardPopup popup = launch(shadowOf(host).getNextStartedActivity());

		bridge(popup).onDataFromPopup(OneRewardPopupEvent.COMPLETE);
		// Runs the main looper so the broadcast is delivered before the check.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(OneRewardPopupEvent.COMPLETE), received);
		assertTrue(events.isEmpty());
	}

	@Test
	public void reopeningReplacesThePopupAndCloseStillReachesTheNewOne() throws Exception {
		final List<String> firstResults = new ArrayList<String>();
		OneRewardPopup.open(host, new PopupConfig(5, CDN, CDN + "widget", "key1", "user1", "session1", "coins", "android", "deep1"), new StringCallback() {
			@Override
			public void pass(String data) {
				firstResults.add(data);
			}
		});
		OneRewardPopup first = launch(shadowOf(host).getNextStartedActivity());
		OneRewardPopup second = openPopup();
		// Reopening through AIR finishes the first popup, which on destroy passes CLOSE to its own
		// callback and dispatches nothing to AIR.
		assertTrue(first.isFinishing());
		destroy(first);
		assertEquals(Arrays.asList(OneRewardPopupEvent.CLOSE), firstResults);
		assertTrue(events.isEmpty());

		// closePopup reaches the popup opened last.
		air.callNow("closePopup");

		assertTrue(second.isFinishing());
	}

	@Test
	public void cdnLinksStayInThePopupAndOthersOpenTheBrowser() throws Exception {
		WebView webView = webView(openPopup());
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A link under CDN loads in the WebView and starts no activity.
		client.shouldOverrideUrlLoading(webView, CDN + "offers");
		assertEquals(CDN + "offers", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(host).getNextStartedActivity());

		// A link on another host, and the CDN host over http, each open an ACTION_VIEW intent from
		// the application, so the match includes the https scheme; the WebView keeps its last
		// page.
		for (String away : new String[] { "https://www.example.org/terms", "http://cdn.example.com/offers" }) {
			client.shouldOverrideUrlLoading(webView, away);
			Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(away, browser.getDataString());
		}
		assertEquals(CDN + "offers", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void marginsFitA3To2BoxOnWideAndNarrowScreens() throws Exception {
		// 1920 by 1080 is wider than 3:2, so height sets the box: margins 54 leave 972 tall, 3/2
		// of that is 1458 wide, and (1920 - 1458) / 2 = 231. At 1024 by 768 width sets it: margins
		// 38 leave 948 wide, 632 tall, and (768 - 632) / 2 = 68.
		RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-mdpi");
		ViewGroup.MarginLayoutParams wide = (ViewGroup.MarginLayoutParams) ((View) webView(openPopup()).getParent()).getLayoutParams();
		assertEquals(Arrays.asList(231, 54), Arrays.asList(wide.leftMargin, wide.topMargin));

		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land-mdpi");
		ViewGroup.MarginLayoutParams narrow = (ViewGroup.MarginLayoutParams) ((View) webView(openPopup()).getParent()).getLayoutParams();
		assertEquals(Arrays.asList(38, 68), Arrays.asList(narrow.leftMargin, narrow.topMargin));
	}
}
