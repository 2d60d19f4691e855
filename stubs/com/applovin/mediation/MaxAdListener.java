/*
 * Stand-in for AppLovin MAX's MaxAdListener, which no registry here serves as a jar: told when an
 * ad loads, shows, hides, is clicked, or fails to load or show.
 */
package com.applovin.mediation;

public interface MaxAdListener {
	void onAdLoaded(MaxAd ad);

	void onAdDisplayed(MaxAd ad);

	void onAdHidden(MaxAd ad);

	void onAdClicked(MaxAd ad);

	void onAdLoadFailed(String adUnitId, MaxError error);

	void onAdDisplayFailed(MaxAd ad, MaxError error);
}
