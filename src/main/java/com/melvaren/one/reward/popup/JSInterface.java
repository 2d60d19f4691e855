/*
 * Forwards three calls from the page's JavaScript to the OneRewardPopup it was built with. Only
 * methods marked @JavascriptInterface are reachable from the page, and each one only delegates, so
 * all popup state lives in OneRewardPopup.
 */
package com.melvaren.one.reward.popup;

import android.webkit.JavascriptInterface;

/**
 * The widget page's bridge, added to the WebView under the name APP.
 */
public class JSInterface {

	private final OneRewardPopup popup;

	public JSInterface(OneRewardPopup popup) {
		this.popup = popup;
	}

	/** Stops the 30 s timeout once the page is up. */
	@JavascriptInterface
	public void cancelTimer() {
		popup.cancelTimer();
	}

	/** Shows the WebView in place of the spinner. */
	@JavascriptInterface
	public void setWebViewAsVisible() {
		popup.setWebViewAsVisible();
	}

	/** Passes one of the OneRewardPopupEvent strings on to the caller. */
	@JavascriptInterface
	public void onDataFromPopup(String data) {
		popup.onDataFromPopup(data);
	}
}
