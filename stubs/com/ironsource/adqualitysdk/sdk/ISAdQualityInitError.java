/*
 * Stand-in for IronSource Ad Quality's ISAdQualityInitError, which no registry here serves as a
 * jar: why the SDK failed to initialize.
 */
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError {
}
