/*
 * Flushes an EventBatcher: it resets the scheduled-flush state, takes the current batch and, if
 * there is one, starts a new pending list and queues an UploadTask on the batcher's executor.
 */
package com.melravo.pras.batch;

import org.json.JSONArray;

public final class FlushRunnable implements Runnable {
    public final EventBatcher batcher;

    public FlushRunnable(EventBatcher batcher) {
        this.batcher = batcher;
    }

    @Override
    public final void run() {
        batcher.flushScheduled = false;
        // Passing null removes every queued callback and message on this handler, so no other
        // pending flush runs after this one.
        batcher.handler.removeCallbacksAndMessages(null);
        EventBatch batch = batcher.getBatch();
        if (batch != null) {
            // Start a fresh pending list before handing the current batch off for upload
            batcher.pendingEvents = new JSONArray();
            TaskExecutor taskExecutor = batcher.taskExecutor;
            UploadConfig uploadConfig = batcher.uploadConfig;
            taskExecutor.executor.execute(new UploadTask(taskExecutor, batch, uploadConfig));
        }
    }
}
