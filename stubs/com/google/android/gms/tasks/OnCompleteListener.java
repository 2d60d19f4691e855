/*
 * Stand-in for Play services' OnCompleteListener, which no registry here serves as a jar:
 * told when a task has finished, however it ended.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
