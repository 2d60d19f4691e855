/*
 * Stand-in for IronSource Ad Quality's ISAdQualityInitListener, which no registry here serves as a
 * jar: told whether the SDK has initialized.
 */
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {
	void adQualitySdkInitSuccess();

	void adQualitySdkInitFailed(ISAdQualityInitError error, String message);
}
