/*
 * Stand-in for IronSource Ad Quality's ISAdQualityAdListener, which no registry here serves as a
 * jar: told when an ad is displayed and closed.
 */
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityAdListener {
	void adDisplayed(String name, ISAdQualityAdType adType);

	void adClosed(String name, ISAdQualityAdType adType);
}
