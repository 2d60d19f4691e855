/*
 * Carries a popup's settings between components as a Bundle. toBundle writes every field under its
 * own key, fromBundle reads them back into this instance and returns it for chaining, and
 * getWidgetUrl builds the address to load. The empty constructor pairs with fromBundle.
 */
package com.melvaren.one.reward.popup;

import android.net.Uri;
import android.os.Bundle;

/**
 * What a popup shows: its margins, the CDN it may browse, and the widget URL with the app key,
 * user, session, currency, platform and deeplink as query parameters. Travels in a Bundle.
 */
public class PopupConfig {

	/**
	 * The public fields may be changed after construction, while the private ones are set only by
	 * the constructor or fromBundle.
	 */
	public float margins;
	public String cdnUrl;
	public String userId;
	public String currency;
	public String deeplink;
	private String widgetUrl;
	private String appKey;
	private String sessionId;
	private String platform;

	public PopupConfig() { }

	/**
	 * cdnWebsiteUrl is stored as cdnUrl and oneRewardUrl as widgetUrl, which are the keys toBundle
	 * writes.
	 */
	public PopupConfig(float margins, String cdnWebsiteUrl, String oneRewardUrl, String appKey, String userId, String sessionId, String currency, String platform, String deeplink) {
		this.margins = margins;
		this.cdnUrl = cdnWebsiteUrl;
		this.widgetUrl = oneRewardUrl;
		this.appKey = appKey;
		this.userId = userId;
		this.sessionId = sessionId;
		this.currency = currency;
		this.platform = platform;
		this.deeplink = deeplink;
	}

	public Bundle toBundle() {
		return toBundle(new Bundle());
	}

	/**
	 * Writes into the given bundle and returns it, so settings can join a bundle that already
	 * holds other extras; keys with the same names are overwritten.
	 */
	public Bundle toBundle(Bundle bundle) {
		bundle.putFloat("margins", margins);
		bundle.putString("cdnUrl", cdnUrl);
		bundle.putString("widgetUrl", widgetUrl);
		bundle.putString("appKey", appKey);
		bundle.putString("userId", userId);
		bundle.putString("sessionId", sessionId);
		bundle.putString("currency", currency);
		bundle.putString("platform", platform);
		bundle.putString("deeplink", deeplink);
		return bundle;
	}

	/** Reads the values that toBundle wrote; a null bundle leaves them unset. */
	public PopupConfig fromBundle(Bundle bundle) {
		if (bundle != null) {
			// getFloat gives 0 for an absent key and getString gives null, so a bundle missing
			// some keys leaves those fields at these values.
			margins = bundle.getFloat("margins");
			cdnUrl = bundle.getString("cdnUrl");
			widgetUrl = bundle.getString("widgetUrl");
			appKey = bundle.getString("appKey");
			userId = bundle.getString("userId");
			sessionId = bundle.getString("sessionId");
			currency = bundle.getString("currency");
			platform = bundle.getString("platform");
			deeplink = bundle.getString("deeplink");
		}
		return this;
	}

	public String getWidgetUrl() {
		// Each value is encoded and appended after any query the base URL already has. For
		// example, a base with query a=1 ends as a=1&appKey=…&userId=…, in the order below.
		return Uri.parse(widgetUrl).buildUpon()
				.appendQueryParameter("appKey", appKey)
				.appendQueryParameter("userId", userId)
				.appendQueryParameter("sessionId", sessionId)
				.appendQueryParameter("currency", currency)
				.appendQueryParameter("platform", platform)
				.appendQueryParameter("deeplink", deeplink)
				.build().toString();
	}
}
