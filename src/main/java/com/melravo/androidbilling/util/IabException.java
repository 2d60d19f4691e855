/*
 * Wraps a failed billing call as a checked exception whose IabResult repeats the same response
 * code and message.
 */
package com.melravo.androidbilling.util;

/**
 * Thrown by IabHelper's synchronous calls; carries the failed result.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(int response, String message) {
		super(message);
		result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
