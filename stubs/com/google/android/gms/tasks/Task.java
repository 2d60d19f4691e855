/*
 * Stand-in for Play services' Task, which no registry here serves as a jar: an asynchronous
 * operation that its listeners hear the end of.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
