/*
 * Adapts a Google Mobile Ads RewardedAd to the mediation AdProvider interface. load creates a
 * fresh RewardedAd for the configured ad unit, starts a load timeout, then sends an AdRequest or a
 * PublisherAdRequest depending on the network type. Load and show callbacks from the ad library
 * are tracked through the EventTracker under short event codes. Each is then forwarded to the
 * AdListener on the main thread inside its own try/catch, so a listener exception is reported
 * rather than propagated. The LoadTimeoutHelper is shared between the load callbacks and the
 * timer: whichever settles first wins, and a later load result is dropped. setListener should come
 * before load, because the listener in effect when load runs is the one handed to the timeout.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.EventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

/**
 * One instance serves one placement; rewardedAd is replaced on each load, so showAd acts on the
 * most recent load.
 */
public class AdmobRewardedVideoProvider implements AdProvider, Proguard.KeepMethods {

    /**
     * Created once and reused across loads; each new scheduleTimeout expects the previous timeout
     * to have been cancelled or to have fired.
     */
    private final LoadTimeoutHelper timeoutHelper;
    /**
     * Null until the first load; showAd before any load throws inside its try block and returns
     * false.
     */
    private RewardedAd rewardedAd;
    /**
     * Read when each callback fires rather than captured, so a listener set after load still
     * receives load and show events; when null, events are only tracked.
     */
    private AdListener listener;
    private final EventTracker eventTracker;
    private final String placementId;
    private final AdNetworkType adNetworkType;

    public AdmobRewardedVideoProvider(ProviderConfig providerConfig) {
        adNetworkType = providerConfig.adNetworkType;
        placementId = providerConfig.adUnitId;
        eventTracker = new EventTracker(providerConfig.analytics,
            adNetworkType, AdType.REWARDED_VIDEO, providerConfig.providerName, placementId, getSdkVersion());
        // Timeout length comes from settings in seconds; LoadTimeoutHelper converts it to
        // milliseconds.
        timeoutHelper = new LoadTimeoutHelper(providerConfig.settings.getLoadAdTimeoutSeconds(), eventTracker);
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getSdkVersion() {
        return AdmobUtils.getSdkVersion();
    }

    /**
     * Left empty: nothing is released here, and the RewardedAd is only dropped when the next load
     * replaces it.
     */
    @Override
    public void destroy() {
    }


    @Override
    public void load(final Context context) {
        try {
            Log.traceCall();
            // LC marks the load call; it is later followed by OL, or by OF from the failure
            // callback, the catch block or the timeout.
            eventTracker.trackEvent("LC");

            AdmobUtils.initialize(context.getApplicationContext());

            // A new RewardedAd per load discards any earlier ad, so isLoaded in showAd reflects
            // only this request.
            rewardedAd = new RewardedAd(context, placementId);

            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.traceCall();
                    // cancelTimeout stops the pending timer and reports whether the timeout
                    // already fired; if it did, the listener already got onFailedToLoad(TIMEOUT),
                    // so this late success is ignored and no OL is tracked.
                    if (timeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                        return;
                    }

                    eventTracker.trackEvent("OL");

                    if (listener != null) {
                        // Every listener call in this class is posted to the main thread, whatever
                        // thread the ad library calls back on.
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String networkName = null;
                                    // The name passed to onLoaded depends on the network type; any
                                    // other type leaves it null.
                                    switch (adNetworkType) {
                                        case ADMOB:
                                            networkName = "AdmobRewardedVideoProvider";
                                            break;
                                        case GAM:
                                            networkName = "GoogleAdManagerRewardedVideoProvider";
                                    }
                                    listener.onLoaded(networkName);
                                } catch (Throwable e) {
                                    ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(final int errorCode) {
                    // The error is mapped and logged before the timeout check, so it is visible
                    // even when the result is discarded.
                    final AdError error = AdmobUtils.toAdError(errorCode);
                    Log.verbose(error.name());
                    if (timeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                        return;
                    }

                    // The failure is tracked as OF with the error name under re, the same shape
                    // used by the catch block below and by the timeout.
                    eventTracker.trackEvent("OF", "re", error.name());

                    if (listener != null) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onFailedToLoad(error);
                                } catch (Throwable e) {
                                    ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                }
                            }
                        });
                    }
                }
            };

            // Scheduled before loadAd so a load that never calls back still ends in
            // onFailedToLoad(TIMEOUT); the timeout keeps this listener even if setListener is
            // called later.
            timeoutHelper.scheduleTimeout(listener);

            // ADMOB sends a plain AdRequest and GAM a PublisherAdRequest; for any other network
            // type no request is sent and only the timeout ends the load.
            switch (adNetworkType) {
                case ADMOB:
                    AdRequest admobAdRequest = AdmobUtils.buildAdRequest(context);
                    rewardedAd.loadAd(admobAdRequest, adLoadCallback);
                    break;
                case GAM:
                    PublisherAdRequest gamAdRequest = AdmobUtils.buildPublisherAdRequest(context);
                    rewardedAd.loadAd(gamAdRequest, adLoadCallback);
            }

        } catch (Throwable exception) {
            // Any exception during setup counts as an INTERNAL_ERROR load failure; the timer is
            // cancelled so the timeout cannot deliver a second failure afterwards.
            Log.error("error: ", exception);
            eventTracker.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            timeoutHelper.cancelTimeout();
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, exception);

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        // Affects callbacks that fire afterwards; a timeout already scheduled keeps the listener
        // it was given at load time.
        this.listener = listener;
    }

    @Override
    public boolean showAd(final Context context) {
        try {
            // SC is tracked on every show attempt, including ones that return false.
            eventTracker.trackEvent("SC");

            // Only a loaded ad is shown; otherwise false is returned and no callback is set up.
            if(rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {

                    /** Called when the user should be rewarded for interacting with the ad. */
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        try {
                            // ORC carries the reward name under rn and the amount under ra, the
                            // same values wrapped in the Reward handed to the listener.
                            eventTracker.trackEvent("ORC",
                                "rn", Reward.EMPTY_REWARD.getName(),
                                "ra", Reward.EMPTY_REWARD.getAmount());
                            if (listener != null) {
                                MainThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onRewardedVideoCompleted(new Reward(Reward.EMPTY_REWARD.getName(), Reward.EMPTY_REWARD.getAmount()));
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Log.error("error: ", e);
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }

                    /** Called when the ad is no longer visible to the user.*/
                    @Override
                    public void onRewardedAdClosed() {
                        try {
                            Log.traceCall();

                            eventTracker.trackEvent("OC");

                            if (listener != null) {
                                MainThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // onClosed is followed by onNoLongerAvailable because
                                            // a shown rewarded ad cannot be shown again, so a new
                                            // load is needed before the next show.
                                            listener.onClosed();
                                            listener.onNoLongerAvailable();
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Log.error("error: ", e);
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }

                    /** Called when the ad is shown */
                    @Override
                    public void onRewardedAdOpened () {
                        try {
                            Log.traceCall();

                            // Opening counts as both an open (OO) and an impression (OI), and the
                            // listener gets onOpened then onImpression in that order.
                            eventTracker.trackEvent("OO");
                            eventTracker.trackEvent("OI");

                            if (listener != null) {
                                MainThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onOpened();
                                            listener.onImpression();
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }

                    /** Called when the ad failed to show */
                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        Log.traceCall();
                        try {
                            // OFS marks a failed show; the listener receives AdError.SHOW_FAILED.
                            eventTracker.trackEvent("OFS");

                            if (listener != null) {
                                MainThreadRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onFailedToShow(AdError.SHOW_FAILED);
                                        } catch (Throwable e) {
                                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Log.error("error: ", e);
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                };

                // The cast requires showAd to be given an Activity; any other Context throws
                // ClassCastException, which is caught below and turns into false.
                rewardedAd.show((Activity)context, adCallback);
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Show errors are reported under FAILED_SHOWING_ADD rather than the
            // unexpected-exception key used by the callbacks.
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD,e);
            return false;
        }
    }

}
