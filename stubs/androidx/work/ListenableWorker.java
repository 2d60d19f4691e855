/*
 * Stand-in for AndroidX Work's ListenableWorker, which no registry here serves as a jar: the base
 * of WorkManager's workers, and the Result that a worker's work ends with.
 */
package androidx.work;

public abstract class ListenableWorker {
	/**
	 * Lacks the success, failure and retry factories of WorkManager's Result.
	 */
	public abstract static class Result {
	}
}
