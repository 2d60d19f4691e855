/*
 * Stand-in for AndroidX Work's Worker, which no registry here serves as a jar: a worker whose work
 * runs in doWork. WorkManager builds it with this constructor; nothing here reads the context or
 * parameters.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
	/**
	 * Drops both arguments, unlike WorkManager's Worker, which keeps them for getInputData.
	 */
	public Worker(Context context, WorkerParameters workerParams) {
	}

	public abstract Result doWork();
}
