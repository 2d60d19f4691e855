/*
 * Stand-in for AndroidX Work's WorkerParameters, which no registry here serves as a jar: what
 * WorkManager hands a new worker.
 */
package androidx.work;

/**
 * Empty, unlike WorkManager's class, which carries the worker's id and input data.
 */
public final class WorkerParameters {
}
