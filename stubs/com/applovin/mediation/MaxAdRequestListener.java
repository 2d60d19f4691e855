/*
 * Stand-in for AppLovin MAX's MaxAdRequestListener, which no registry here serves as a jar: told
 * when an ad request starts.
 */
package com.applovin.mediation;

public interface MaxAdRequestListener {
	void onAdRequestStarted(String adUnitId);
}
