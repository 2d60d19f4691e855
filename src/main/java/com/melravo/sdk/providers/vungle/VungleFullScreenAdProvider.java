/*
 * Loads and shows full screen ads through the Vungle SDK for one placement and forwards results to
 * an AdListener. load hands off to LoadThread, which waits for or starts the shared Vungle
 * initialization in waitForVungleToInitialize, then posts loadInternal to the main thread or fails
 * with NOT_CONFIGURED. loadInternal applies privacy consent, arms a load timeout and requests the
 * ad; its callbacks deliver a result only if the timeout has not fired. showAd plays the ad, and
 * the notify methods turn Vungle callbacks into tracked events and listener calls posted to the
 * main thread.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.melravo.sdk.PrivacyConsentManager;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.EventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Vungle full screen ad provider; rewards are reported for rewarded video only.
 * Only one Vungle app id may be used per app.
 */
public class VungleFullScreenAdProvider implements AdProvider, Proguard.KeepMethods {
    /**
     * Package-private so LoadThread can read it; used both for loading and for playing.
     */
    final String placementId;
    /**
     * Package-private so LoadThread can read the init wait limit from it.
     */
    final AppMediationSettings settings;
    private final AdType adType;
    /**
     * Static, so every instance shares one app id for the shared init; the constructor requires
     * every config to name the same one.
     */
    private static String appId;
    private final EventTracker tracker;
    /**
     * Static, overwritten by each constructor, and handed to the shared init.
     */
    private static Context appContext;
    /**
     * Arms one timeout per load; the load callbacks consult it to drop results that arrive after
     * it fired.
     */
    private final LoadTimeoutHelper loadTimeoutHelper;
    /**
     * Checked when each callback is about to post and used again when the posted runnable runs;
     * destroy clears it.
     */
    private AdListener listener;

    /**
     * Set when Vungle initialization starts, so that only one runs at a time; released when it
     * finishes, and replaced by the next init when that one failed.
     */
    static CountDownLatch initLatch;

    public VungleFullScreenAdProvider(ProviderConfig config) {
        // The application context is stored rather than the config's own, so the static field
        // holds no Activity.
        appContext = config.context.getApplicationContext();
        adType = config.adType;
        // A second provider with a different app id is refused: after "A", a config with "B"
        // throws IllegalStateException, while another "A" passes and just reassigns the same
        // value.
        if (appId != null) {
            if (! appId.equals(config.appId)) {
                throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
            }
        }
        appId = config.appId;
        placementId = config.adUnitId;
        settings = config.settings;
        tracker = new EventTracker(config.trackingInfo, AdNetworkType.VUNGLE, config.adType, appId, placementId, getSdkVersion());
        // The timeout length is the load timeout in seconds from the settings.
        loadTimeoutHelper = new LoadTimeoutHelper(config.settings.getLoadAdTimeoutSeconds(), tracker);
    }

    @Override
    public String getSdkVersion() {
        // A fixed version string, also handed to the tracker in the constructor.
        return "6.7.1";
    }

    @Override
    public void load(final Context context) {
        try {
            Log.verbose();
            // Tracked on the calling thread before the thread starts, so it is recorded even if
            // starting fails.
            tracker.track("LC");
            // Vungle is initialized on a background thread before the ad is loaded.
            Thread loadThread = new LoadThread(this, context);
            // Each load starts its own thread; LoadThread decides whether loadInternal runs or the
            // load fails with NOT_CONFIGURED or INTERNAL_ERROR.
            loadThread.start();
        } catch (Throwable t) {
            // A failure here is only reported; no onFailedToLoad reaches the listener.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }

    @Override
    public void destroy() {
        // With the listener cleared, later callbacks still track their events but skip the
        // listener.
        listener = null;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void setListener(AdListener adListener) {
        this.listener = adListener;
    }

    /**
     * Runs on the main thread, posted by LoadThread once Vungle reports it is initialized.
     */
    final void loadInternal(Context context, final String placementId) {
        try {
            Pam.PrivacyConsent privacyConsent = PrivacyConsentManager.getInstance(context).getConsent(AdNetworkType.VUNGLE);

            // UNKNOWN sends nothing to Vungle; NON_RESTRICTED maps to OPTED_IN and every other
            // known value to OPTED_OUT.
            if (privacyConsent != Pam.PrivacyConsent.UNKNOWN) {
                Vungle.Consent consent = (privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
                Vungle.updateConsentStatus(consent, "1.0.0");
            }

            // Armed before the request so the timeout covers the whole load, and given the
            // listener as it stands now.
            loadTimeoutHelper.scheduleTimeout(listener);

            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    try {
                        Log.verbose(id);
                        // When the helper says the timeout already fired, the late success is
                        // dropped; only a cancel that beats the timeout leads to onLoaded.
                        if (loadTimeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        notifyAdLoaded();
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                    }
                }

                @Override
                public void onError(String id, VungleException exception) {
                    try {
                        Log.verbose(id + ": " + exception.getLocalizedMessage() + exception.getExceptionCode());
                        if (loadTimeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        // Every Vungle load error becomes NO_FILL, whatever its exception code.
                        notifyFailedToLoad(AdError.NO_FILL);
                        Log.error("Failed to load: ", exception);
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                    }
                }
            });
        } catch (Throwable t) {
            Log.error("error: ", t);
            // Cancelling first keeps a timeout armed above from firing after this INTERNAL_ERROR
            // has been sent.
            loadTimeoutHelper.cancelTimeout();
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
            notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    /**
     * Static and synchronized on the class, so callers from all instances run it one at a time,
     * and while one caller waits on its latch the others block at the lock. It returns once init
     * has finished or the wait limit has passed, and callers judge the result by
     * Vungle.isInitialized.
     */
    @WorkerThread
    static synchronized void waitForVungleToInitialize(int vungleMaxSecondsToWaitForInit) {
        // Callers take turns. A latch of an init still running, or of one that succeeded, means no
        // new init: this caller waits on it, and the outcome is judged by Vungle.isInitialized
        // afterwards. After a failed init a new one starts.
        if (initLatch != null && (initLatch.getCount() > 0 || Vungle.isInitialized())) {
            Log.info("Already initialized or initializing.");
            try {
                // After a successful init the count is already zero and await returns at once;
                // while the previous init is still running, this caller waits up to the full limit
                // again.
                initLatch.await(vungleMaxSecondsToWaitForInit, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        // Reached when no init has started yet, or the last one finished without Vungle being
        // initialized; the new latch marks the new attempt. An init that timed out keeps count 1,
        // so it is waited on here, never restarted.
        initLatch = new CountDownLatch(1);

        VungleSettings vungleSettings = new VungleSettings.Builder().build();
        Vungle.init(appId, appContext, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.verbose();
                // Releasing the latch wakes the waiting caller; later callers see count 0 with
                // Vungle initialized and return at once.
                initLatch.countDown();
            }

            @Override
            public void onError(VungleException throwable) {
                try {
                    Log.verbose();
                    // A failure also releases the latch, so the waiter stops at once instead of
                    // sitting out the limit; the next caller then sees count 0 without
                    // initialization and starts a fresh init.
                    initLatch.countDown();
                    Log.error("Failed to initialize: ", throwable);
                } catch (Throwable t) {
                    Log.error("Thrown while failed to initialize: ", t);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        }, vungleSettings);

        try {
            // Waits at most the limit in seconds: with a limit of 10 and no callback, the caller
            // gives up after 10 seconds and LoadThread fails the load with NOT_CONFIGURED.
            initLatch.await(vungleMaxSecondsToWaitForInit, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is swallowed and judged like a timeout.
            e.printStackTrace();
        }

    }

    @Override
    public boolean showAd(Context context) {
        try {
            tracker.track("SC");
            // Only an ad Vungle reports as playable is played; otherwise the mismatch is reported
            // as ILLEGAL_STATE and showAd returns false.
            if (Vungle.canPlayAd(placementId)) {
                Vungle.playAd(placementId, null,new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {
                        Log.verbose();
                        notifyAdStart();
                    }

                    @Override
                    public void onAdEnd(String id, final boolean completed, final boolean isCTAClicked) {
                        Log.verbose();
                        // This end callback carries both completion and click, so it alone drives
                        // reward, click and close; the other end, click and reward callbacks below
                        // do nothing.
                        notifyAdEnd(completed, isCTAClicked);
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                        Log.verbose();
                        Log.error("Failed to play ad: ", exception);
                        // A play error reaches the listener as SHOW_FAILED and is reported; no
                        // close is sent for it here.
                        notifyFailedToShow();
                        ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, exception);
                    }

                    @Override
                    public void onAdEnd(String id) {
                    }

                    @Override
                    public void onAdClick(String id) {
                    }

                    @Override
                    public void onAdRewarded(String id) {
                    }

                    @Override
                    public void onAdLeftApplication(String id) {
                    }
                });
                // True means play was requested; the outcome arrives later through the callbacks.
                return true;
            }

            ErrorReporter.getInstance().report(HandledExceptionKeys.ILLEGAL_STATE,
                    new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));

            return false;
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
            return false;
        }
    }

    /**
     * Reward, click and close are each tracked and posted in that order: a completed rewarded
     * video with a click yields ORC, OIC, OC and three posts, while an interstitial gets no reward
     * even when completed.
     */
    private void notifyAdEnd(final boolean completed, final boolean isCTAClicked) {
        try {
            if (completed && adType == AdType.REWARDED_VIDEO) {
                tracker.track("ORC");
                if (listener != null) {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                            } catch (Throwable t) {
                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                            }
                        }
                    });
                }
            }
            if (isCTAClicked) {
                tracker.track("OIC");
                if (listener != null) {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onClicked();
                            } catch (Throwable t) {
                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                            }
                        }
                    });
                }
            }
            // Close is tracked and sent on every ad end, completed or not, followed by
            // onNoLongerAvailable.
            tracker.track("OC");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClosed();
                            listener.onNoLongerAvailable();
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }

    private void notifyAdLoaded() {
        try {
            tracker.track("OL");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The name passed to onLoaded identifies this provider to the
                            // listener.
                            listener.onLoaded("VungleFullScreenAd");
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }

    private void notifyAdStart() {
        try {
            // Opened and impression are tracked together at start, before the listener calls are
            // posted.
            tracker.track("OO");
            tracker.track("OI");

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
                            listener.onImpression();
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }

    /**
     * Package-private so LoadThread can end a load with NOT_CONFIGURED or INTERNAL_ERROR; the
     * error's name is tracked as the reason.
     */
    final void notifyFailedToLoad(final AdError adError) {
        try {
            tracker.track("OF", "re", adError.name());

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(adError);
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }

    private void notifyFailedToShow() {
        try {
            // Tracked even when no listener is set.
            tracker.track("OFS");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(AdError.SHOW_FAILED);
                        } catch (Throwable t) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
        }
    }
}
