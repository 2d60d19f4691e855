/*
 * Provides a single-use load timeout. scheduleTimeout starts a java.util.Timer that, after the
 * configured seconds, posts to the main thread, marks the load as timed out, tracks OF with
 * TIMEOUT and calls onFailedToLoad. cancelTimeout stops the timer and tells the caller whether the
 * timeout had already fired, so a late network result can be dropped. A non-null timerTask means a
 * timeout is pending, and both paths set it back to null.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;

import java.util.Timer;
import java.util.TimerTask;

public class LoadTimeoutHelper {
    private final int timeoutSeconds;
    private final EventTracker eventTracker;
    private TimerTask timerTask;
    private Timer timer;
    private boolean timedOut = false;

    public LoadTimeoutHelper(int timeoutSeconds, EventTracker eventTracker) {
        this.timeoutSeconds = timeoutSeconds;
        this.eventTracker = eventTracker;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void scheduleTimeout(final AdListener listener) {
        // Checks that no timeout is still pending; cancelTimeout or a fired timeout must clear
        // timerTask first.
        Log.check(timerTask == null, "one time usage only, called more than once");
        timedOut = false;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The flag change and the listener call are posted from the timer thread to the
                // main thread. A timeout cancelled before the post runs is dropped there.
                final TimerTask task = this;
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timerTask != task) {
                            return;
                        }
                        Log.warn("Timeout waiting for provider.");

                        timedOut = true;
                        eventTracker.trackEvent("OF", "re", AdError.TIMEOUT.name());

                        if (listener != null) {
                            listener.onFailedToLoad(AdError.TIMEOUT);
                        }

                        timerTask = null;
                        // Each Timer runs a single task, so its thread is stopped once the timeout
                        // has been handled.
                        timer.cancel();
                    }
                });
            }
        };
        timer = new Timer();
        // The delay is computed in int milliseconds, so a setting of 30 seconds becomes 30000 ms.
        timer.schedule(timerTask, timeoutSeconds * 1000);
    }

    public enum CancelResult {
        ALREADY_TIMED_OUT,
        CANCELLED
    }

    public CancelResult cancelTimeout() {
        if (timerTask != null) {
            Log.debug("Cancelling timeout task");
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
        }
        // Returns ALREADY_TIMED_OUT only once the posted timeout has run; one still waiting in the
        // post is dropped there, because timerTask is now null.
        return isTimedOut() ? CancelResult.ALREADY_TIMED_OUT : CancelResult.CANCELLED;
    }

}
