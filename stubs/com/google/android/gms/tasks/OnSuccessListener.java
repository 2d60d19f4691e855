/*
 * Stand-in for Play services' OnSuccessListener, which no registry here serves as a jar:
 * told the result of a task that succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
