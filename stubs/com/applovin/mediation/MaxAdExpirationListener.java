/*
 * Stand-in for AppLovin MAX's MaxAdExpirationListener, which no registry here serves as a jar:
 * told when an expired ad has been replaced.
 */
package com.applovin.mediation;

public interface MaxAdExpirationListener {
	void onExpiredAdReloaded(MaxAd expiredAd, MaxAd newAd);
}
