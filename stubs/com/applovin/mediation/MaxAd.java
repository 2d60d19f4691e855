/*
 * Stand-in for AppLovin MAX's MaxAd, which no registry here serves as a jar: an ad that has
 * loaded.
 */
package com.applovin.mediation;

public interface MaxAd {
}
