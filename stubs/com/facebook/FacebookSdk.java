/*
 * Stand-in for the Facebook SDK's FacebookSdk, which no registry here serves as a jar: the
 * callback that tells that the SDK has initialized.
 */
package com.facebook;

public class FacebookSdk {
	public interface InitializeCallback {
		void onInitialized();
	}
}
