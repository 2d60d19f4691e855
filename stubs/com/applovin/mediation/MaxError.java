/*
 * Stand-in for AppLovin MAX's MaxError, which no registry here serves as a jar: why an ad failed
 * to load or show.
 */
package com.applovin.mediation;

public interface MaxError {
}
