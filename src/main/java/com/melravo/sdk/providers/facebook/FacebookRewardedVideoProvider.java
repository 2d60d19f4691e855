/*
 * Adapts a Facebook ads rewarded video to the mediation AdProvider contract. load applies the
 * privacy consent setting, replaces any earlier RewardedVideoAd, attaches a new anonymous SDK
 * listener and arms a load timeout. That listener records event codes through the EventTracker and
 * forwards each outcome to the AdListener on the main thread. An AtomicBoolean, reset on each
 * load, makes the open-plus-impression pair fire at most once per load, whether the SDK first
 * reports an impression or a completed video. Load results that arrive after the timeout are
 * dropped, and any exception inside load becomes an INTERNAL_ERROR load failure.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melravo.sdk.PrivacyConsentManager;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLog;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.EventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoProvider implements AdProvider, Proguard.KeepMethods {

    private final String placementId;

    /**
     * Fixed at construction with the network, REWARDED_VIDEO type, instance id, placement id and
     * SDK version.
     */
    private final EventTracker eventTracker;
    /**
     * Armed in load and cancelled by the load callbacks; the value that cancelTimeout returns
     * decides whether a load outcome is still reported.
     */
    private final LoadTimeoutHelper loadTimeoutHelper;

    /**
     * Null until the first load; each later load destroys it and replaces it.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Read when each posted runnable runs, not when it is posted.
     */
    private AdListener listener;

    public FacebookRewardedVideoProvider(ProviderConfig providerConfig) {

        placementId = providerConfig.placementId;

        eventTracker = new EventTracker(
                providerConfig.eventDispatcher,
                AdNetworkType.FAN,
                AdType.REWARDED_VIDEO,
                providerConfig.instanceId,
                placementId,
                getSdkVersion());

        loadTimeoutHelper = new LoadTimeoutHelper(
                providerConfig.settings.getLoadAdTimeoutSeconds(),
                eventTracker);
    }

    /**
     * The SDK listener below has no displayed callback, so the open notice is raised together with
     * the impression. Both codes are tracked in that order, and onOpened then onImpression are
     * posted in one runnable. This method does no de-duplication itself; callers guard it with
     * impressionNotified.
     */
    private void notifyImpressionToEventAndListener() {
        eventTracker.track("OO");
        eventTracker.track("OI");

        if (listener != null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onOpened();
                        listener.onImpression();
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        }
    }


    /**
     * Releases the SDK ad; the field keeps the destroyed reference.
     */
    @Override
    public void destroy() {
        try {
            if (rewardedVideoAd != null) {
                SdkLog.debug("Destroying: " + rewardedVideoAd.getClass().getSimpleName());
                rewardedVideoAd.destroy();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getSdkVersion() {
        return FanUtils.getSdkVersion();
    }

    @Override
    public void load(Context context) {
        try {
            SdkLog.trace();

            eventTracker.track("LC");

            FanUtils.initialize(context);

            Pam.PrivacyConsent privacyConsent = PrivacyConsentManager.getInstance(context).getConsent(AdNetworkType.FAN);
            // RESTRICTED or UNKNOWN consent sets the "LDU" option with the integer arguments 0 and
            // 0; any other consent clears the options. AdSettings is static, so every load
            // re-applies the setting before the ad is created.
            if (privacyConsent == Pam.PrivacyConsent.RESTRICTED || privacyConsent == Pam.PrivacyConsent.UNKNOWN) {
                AdSettings.setDataProcessingOptions(
                        new String[]{"LDU"},
                        0,
                        0);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Reset before the new ad exists so that the first impression or completion of this
            // load raises the open/impression pair again. Without the reset, only the provider's
            // very first load would ever notify them.
            impressionNotified.set(false);

            // The field holds only one ad, so the earlier one is destroyed before it is
            // overwritten.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
            rewardedVideoAd = new RewardedVideoAd(context, placementId);
            // Each load attaches a new anonymous listener. It reads the provider's fields,
            // including listener, at the moment each callback runs.
            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        SdkLog.trace();

                        eventTracker.track("OIC");

                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onClicked();
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        SdkLog.trace();

                        // ALREADY_TIMED_OUT means the timeout fired first. For example, with a 10
                        // second timeout and a load at 12 seconds, nothing is tracked or
                        // forwarded. Any other result lets the success through.
                        if (loadTimeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT)
                            return;

                        eventTracker.track("OL");

                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onLoaded(name());
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        SdkLog.error("error:", t);
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onError(Ad ad, AdError e) {
                    try {
                        SdkLog.traceMessage("failed with code: " + e.getErrorMessage());

                        // The same timeout check applies, so a late error is dropped as well.
                        if (loadTimeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT)
                            return;

                        // The SDK error code is mapped to the mediation AdError; its name is
                        // tracked under "re" and the same value goes to the listener.
                        final com.melravo.sdk.mediation.AdError adError = FanUtils.toAdError(e.getErrorCode());

                        eventTracker.track("OF", "re", adError.name());

                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onFailedToLoad(adError);
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    try {
                        SdkLog.trace();

                        // getAndSet returns the old value atomically, so only the first of
                        // onLoggingImpression and onRewardedVideoCompleted since the last load
                        // notifies. For example, impression then completion notifies once, from
                        // the impression; a completion alone notifies from the completion.
                        if (!impressionNotified.getAndSet(true)) {
                            notifyImpressionToEventAndListener();
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    try {
                        SdkLog.trace();

                        eventTracker.track("OC");

                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Both calls share one try, so if onClosed throws,
                                        // onNoLongerAvailable is skipped.
                                        listener.onClosed();
                                        listener.onNoLongerAvailable();
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }

                                }
                            });
                        }

                    } catch (Throwable t) {
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    try {
                        SdkLog.trace();

                        // Covers a completion with no earlier impression callback. The
                        // open/impression runnable is posted before the reward runnable below.
                        if (!impressionNotified.getAndSet(true)) {
                            notifyImpressionToEventAndListener();
                        }

                        // The reward is always EMPTY_REWARD. Its name and amount are tracked under
                        // "rn" and "ra", and the same object is handed to the listener.
                        eventTracker.track("ORC",
                                "rn", Reward.EMPTY_REWARD.getName(),
                                "ra", Reward.EMPTY_REWARD.getAmount());

                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        SdkLog.error("error: ", t);
                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });

            // Armed before loadAd so that any load callback finds a running timeout to judge. The
            // helper gets the listener as it is at this moment.
            loadTimeoutHelper.scheduleTimeout(listener);

            rewardedVideoAd.loadAd();

        } catch (Throwable t) {
            SdkLog.error("error:", t);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            // The reporting has its own guard so that a failure inside it cannot escape load.
            try {
                // The tracked event and the listener both get INTERNAL_ERROR.
                eventTracker.track("OF", "re", com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name());
                // The load has already ended in failure, so the pending timeout is cancelled.
                loadTimeoutHelper.cancelTimeout();
                if (listener != null) {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onFailedToLoad(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR);
                            } catch (Throwable t) {
                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                            }
                        }
                    });
                }
            } catch (Throwable t1) {
                SdkLog.error("error:", t1);
                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t1);
            }
        }
    }

    /**
     * This string is the value that onLoaded receives.
     */
    public String name() {
        return "FacebookRewardedVideoProvider";
    }

    /**
     * Despite its position, this field initializer runs before the constructor body. Only load
     * resets it; the impression callbacks set it.
     */
    private AtomicBoolean impressionNotified = new AtomicBoolean(false);

    /**
     * Only stores the reference. Posted callbacks see the new listener, while a load in progress
     * keeps the one it passed to the timeout helper.
     */
    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when isAdLoaded held and show was called without throwing; the result of
     * show itself is not used. The result is false for an ad that is not loaded, and for a
     * provider that never loaded, where the null field throws and the exception is reported as a
     * show failure. The show-call event is tracked in every case.
     */
    @Override
    public boolean showAd(Context context) {
        boolean adShowed = false;
        try {
            eventTracker.track("SC");

            if (rewardedVideoAd.isAdLoaded()) {
                rewardedVideoAd.show();
                adShowed = true;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
        }

        return adShowed;
    }
}
