package com.melravo.sdk.providers.vungle;

import android.content.Context;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.mediation.AdError;
import com.vungle.warren.Vungle;

/**
 * Used with {@link VungleFullScreenAdProvider} to handle load operation in Vungle.
 */
class LoadThread extends Thread {
    final VungleFullScreenAdProvider provider;
    final Context context;

    LoadThread(VungleFullScreenAdProvider provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Until Vungle is initialized, each load starts init or waits for the one running.
            if (!Vungle.isInitialized()) {
                VungleFullScreenAdProvider.waitForVungleToInitialize(
                        provider.settings.getVungleMaxSecondsToWaitForInit());
            }

            // Success is judged by the SDK's state, not by the latch. loadInternal is posted to
            // the main thread.
            if (Vungle.isInitialized()) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        provider.loadInternal(context, provider.placementId);
                    }
                });
            } else {
                // A failed or timed-out init ends the load as NOT_CONFIGURED. A later load tries
                // init again.
                provider.notifyFailedToLoad(AdError.NOT_CONFIGURED);
            }
        } catch (Throwable t) {
            Log.error("error: ", t);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            provider.notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }
}
