/*
 * Loads and shows full screen ads through the Unity ads SDK for one placement and forwards the
 * outcome to an AdListener. load starts SDK initialization once per process, pushes privacy
 * consent into Unity metadata, then requests the ad on a new thread; the load callbacks post
 * onLoaded or onFailedToLoad to the main thread. showAd later asks UnityMonetization for the
 * placement's content and shows it, and the show callbacks map Unity's finish state to failure,
 * reward and close events. Each step records an event through the tracker, and the listener is
 * read when a callback fires, so setListener may come before or after load.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;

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
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unity full screen ad provider; rewards are reported for rewarded video only.
 */
public class UnityFullScreenAdProvider implements AdProvider, Proguard.KeepMethods {
    /**
     * Shared by every instance in the process, so UnityAdsSdk.initialize runs once however many
     * providers load. A call that throws clears it, so the next load tries again.
     */
    private static AtomicBoolean sdkInitStarted = new AtomicBoolean(false);

    /**
     * The placement taken from the ad unit id in the constructor; both load and showAd address
     * Unity by it.
     */
    private final String placementId;
    private final AdType adType;
    private final AppMediationSettings settings;
    /**
     * The app id from the config, used as the Unity game id for initialization and for tracking.
     */
    private final String gameId;
    /**
     * Not final: setListener may replace it at any time, and each callback reads it when it fires,
     * not when load was called.
     */
    private AdListener listener;
    private final EventTracker tracker;

    public UnityFullScreenAdProvider(ProviderConfig config) {
        // Keeps the second colon-separated part of the ad unit id: "game:video" gives "video", and
        // "a:b:c" gives "b". An id without a colon splits into a one-element array, so index 1
        // throws ArrayIndexOutOfBoundsException out of the constructor.
        this.placementId = config.adUnitId.split(":")[1];
        this.adType = config.adType;
        this.settings = config.settings;
        this.gameId = config.appId;

        // The tracker gets the full ad unit id, not the split placement, plus the SDK version read
        // at construction.
        tracker = new EventTracker(config.trackingInfo, AdNetworkType.UNITY,
                        adType, gameId, config.adUnitId, getSdkVersion());
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getSdkVersion() {
        return UnityAdsSdk.getVersion();
    }

    @Override
    public void load(final Context context) {
        try {
            Log.trace();
            // The load-called event is recorded before anything that can throw, so it appears even
            // when the load then fails.
            tracker.track("LC");
            // Whatever this check does, the cast below still needs an Activity; a non-Activity
            // context makes the initializing load throw ClassCastException, which ends in the
            // outer catch as INTERNAL_ERROR.
            Log.assertTrue(context instanceof Activity, "context supplied must be of Activity");
            // getAndSet returns the old value, so only the caller that flips it from false to true
            // initializes; later or concurrent loads go straight on to consent and loading.
            if (! sdkInitStarted.getAndSet(true)) {
                try {
                    UnityAdsSdk.initialize((Activity) context, gameId, settings.isInTestMode());
                } catch (Throwable t) {
                    // Clearing the flag before rethrowing lets the next load retry init; the
                    // rethrow still ends this load through the outer catch.
                    sdkInitStarted.set(false);
                    throw t;
                }
            }

            // Consent is read on every load, so a change made between loads reaches Unity before
            // the next request.
            final Pam.PrivacyConsent consent = PrivacyConsentManager.getInstance(context).getConsent(AdNetworkType.UNITY);
            // UNKNOWN leaves the metadata untouched; NON_RESTRICTED writes true to both keys, and
            // any other known value writes false to both.
            if (consent != Pam.PrivacyConsent.UNKNOWN) {
                MetaData meta = new MetaData(context);
                boolean isGdprConsent = consent == Pam.PrivacyConsent.NON_RESTRICTED;
                meta.set("gdpr.consent", isGdprConsent);
                meta.set("privacy.consent", isGdprConsent);
                meta.commit();
            }
            // The request runs on a fresh thread for each load, so load returns at once; results
            // then reach the listener on the main thread through MainThreadRunner.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The load timeout in seconds from the mediation settings is passed along
                        // with the request; the two callbacks below turn Unity's answer into
                        // NO_FILL or a loaded ad.
                        UnityAdsSdk.load(placementId, new UnityLoadListener() {
                            @Override
                            public void OnLoadFailed() {
                                Log.trace();
                                // Every load failure Unity reports becomes NO_FILL, and it is
                                // tracked even when no listener is set.
                                tracker.track("OF", "re", AdError.NO_FILL.name());
                                if (listener != null) {
                                    // The listener call is posted to the main thread and wrapped,
                                    // so an exception thrown by the listener is reported instead
                                    // of escaping the posted runnable.
                                    MainThreadRunner.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                listener.onFailedToLoad(AdError.NO_FILL);
                                            } catch (Throwable t) {
                                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                                            }
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onLoaded() {
                                Log.trace();
                                tracker.track("OL");
                                if (listener != null) {
                                    MainThreadRunner.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The name passed to onLoaded identifies this
                                                // provider to the listener.
                                                listener.onLoaded("UnityFullScreenAd");
                                            } catch (Throwable t) {
                                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                                            }
                                        }
                                    });
                                }
                            }
                        }, settings.getLoadAdTimeoutSeconds());
                    } catch (Throwable t) {
                        // A throw while starting the request itself, as opposed to Unity reporting
                        // no fill, ends the load as INTERNAL_ERROR.
                        Log.error("error: ", t);
                        ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD,t);
                        tracker.track("OF", "re", AdError.INTERNAL_ERROR.name());
                        if (listener != null) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                                }
                            });
                        }
                    }
                }
            }.start();
        } catch (Throwable t) {
            // Catches failures on the calling thread, such as a failed init or consent lookup; the
            // background request is then never started.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
            tracker.track("OF", "re", AdError.INTERNAL_ERROR.name());
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                    }
                });
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public boolean showAd(Context context) {
        try {
            Log.verbose(placementId);
            // The show-called event is tracked before the readiness check, so it is recorded even
            // when nothing is shown.
            tracker.track("SC");

            // A placement that is not ready returns false with no error report; only a wrong
            // content type below is reported.
            if (UnityMonetization.isReady(placementId)) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent(placementId);
                // Only content of type SHOW_AD, compared ignoring case, is cast and shown; any
                // other type is reported and showAd returns false.
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                    // The context must be an Activity; otherwise the cast throws and the outer
                    // catch reports FAILED_SHOWING_ADD and returns false.
                    showAdPlacementContent.show((Activity) context, new IShowAdListener() {
                        @Override
                        public void onAdFinished(final String placement, final UnityAds.FinishState finishState) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.verbose(placement + " " + finishState.name());

                                    // The finish state is first reduced to three flags; tracked
                                    // events and listener calls then follow in the same order:
                                    // failure, reward, close.
                                    boolean isFailedToShow = false, isRewardComplete = false, isAdClosed = false;
                                    // A state with no case here leaves all three flags false, so
                                    // nothing is tracked or sent for it.
                                    switch (finishState) {
                                        case ERROR:
                                            // Something went wrong, content cannot be shown
                                            Log.warn(placement + " failed to show ");
                                            isFailedToShow = true;
                                            break;
                                        // COMPLETED has no break and falls into SKIPPED, so a
                                        // completed ad is also closed: a completed rewarded video
                                        // sets reward and close, while a completed interstitial
                                        // sets only close.
                                        case COMPLETED:
                                            if (adType == AdType.REWARDED_VIDEO) {
                                                isRewardComplete = true;
                                            }
                                        case SKIPPED:
                                            isAdClosed = true;
                                            break;
                                    }

                                    if (isFailedToShow) {
                                        tracker.track("OFS");
                                    }
                                    if (isRewardComplete) {
                                        // No reward details come from Unity here, so the empty
                                        // reward's name and amount are sent.
                                        tracker.track("ORC", "rn", Reward.EMPTY_REWARD.getName(),
                                                "ra", Reward.EMPTY_REWARD.getAmount());
                                    }
                                    if (isAdClosed) {
                                        tracker.track("OC");
                                    }
                                    try {
                                        if (listener != null) {
                                            if (isFailedToShow) {
                                                listener.onFailedToShow(AdError.SHOW_FAILED);
                                            }
                                            if (isRewardComplete) {
                                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                                            }
                                            if (isAdClosed) {
                                                // onClosed comes first, then onNoLongerAvailable,
                                                // for both skipped and completed ads.
                                                listener.onClosed();
                                                listener.onNoLongerAvailable();
                                            }
                                        }
                                    } catch (Throwable t) {
                                        ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,t);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdStarted(String placement) {
                            try {
                                Log.verbose(placement);
                                // Opened and impression are both tracked at start on the SDK's
                                // callback thread, before the listener calls are posted.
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
                    });
                    // True only means the show was requested; success or failure arrives later
                    // through the callbacks above.
                    return true;
                }

                String errorMessage = "Got wrong type placement for: " + placementId + " got: " + placementContent.getType();
                ErrorReporter.getInstance().reportMessage(errorMessage);
            }

            // Reached when the placement is not ready or its content has the wrong type.
            return false;
        } catch (Throwable t) {
            Log.error("error:", t);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD,t);
            return false;
        }
    }
}
