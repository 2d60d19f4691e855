/*
 * Stand-in for the Facebook SDK's FacebookCallback, which no registry here serves as a jar:
 * the outcome of a Facebook operation.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
