/*
 * Stand-in for IronSource Ad Quality's ISAdQualityAdType, which no registry here serves as a jar:
 * the kind of an ad.
 */
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType {
}
