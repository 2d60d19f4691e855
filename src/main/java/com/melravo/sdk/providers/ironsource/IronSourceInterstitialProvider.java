/*
 * Adapts a shared IronSource manager to the mediation AdProvider contract for interstitial ads,
 * and also acts as the AdListener the manager calls back. load asks the manager to load by network
 * key with the configured timeout, then registers this instance under an interstitial AdKey built
 * from the converted placement id. showAd checks that same key for availability before asking the
 * manager to show it. Each callback records a short event code through the EventTracker and, when
 * a listener is set, reposts the event to the main thread inside a try that reports listener
 * exceptions instead of throwing them.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.EventTracker;

/**
 * Implementing both interfaces lets the provider pass itself to the manager in registerListener
 * and show, so network events arrive here before they reach the mediation listener.
 */
public class IronSourceInterstitialProvider implements AdProvider,AdListener {

    /**
     * Used only by getAdType and the tracker; load and showAd build their AdKeys from
     * AdType.INTERSTITIAL directly, so the two must be kept in step by hand.
     */
    private final AdType adType = AdType.INTERSTITIAL;
    private final String networkKey;
    private final String placementId;
    /**
     * Set through setListener and may stay null; every forwarding path checks it first, so with no
     * listener events are tracked but not forwarded.
     */
    private AdListener listener;
    private final AppMediationSettings mediationSettings;
    private final EventTracker eventTracker;

    public IronSourceInterstitialProvider(ProviderConfig providerConfig) {
        this.networkKey = providerConfig.networkKey;
        // The converted id keys the manager registration and show calls and appears in logs, while
        // the tracker below receives the raw configured placementId.
        this.placementId = IronSourceManager.toPlacementId(providerConfig.placementId);
        this.mediationSettings = providerConfig.mediationSettings;
        eventTracker = new EventTracker(providerConfig.context, AdNetworkType.IRONSOURCE, adType, providerConfig.networkKey, providerConfig.placementId, getSdkVersion());
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getSdkVersion() {
        return IronSourceManager.getVersion();
    }

    @Override
    public void load(Context context) {
        Log.debug(networkKey + ":" + placementId);

        try {
            // Tracked before any check, so a load that fails records "LC" followed by "OF".
            eventTracker.track("LC");
            // A non-Activity context also fails the cast on the next line, so either way the
            // throwable ends in the catch and becomes INTERNAL_ERROR.
            Log.check(context instanceof Activity, "Context must be activity!");
            // The manager loads by network key, not placement id; the timeout comes from the app
            // mediation settings.
            IronSourceManager.getInstance().loadAd((Activity) context, networkKey, mediationSettings.getLoadAdTimeoutSeconds());
            // Runs only after loadAd returns normally, so a throwing load does not register this
            // instance in that call.
            IronSourceManager.getInstance().registerListener(new IronSourceManager.AdKey(AdType.INTERSTITIAL, placementId), this);
        } catch (final Throwable e) {
            Log.error("error: ", e);
            // Uses the same "OF" code and "re" key as onFailedToLoad, so internal failures and
            // network failures are counted together.
            eventTracker.track("OF", "re", AdError.INTERNAL_ERROR.name());
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            if (listener != null) {
                // The runnable reads the listener field when it runs, not when it is posted: a
                // listener replaced in between receives the failure, and one cleared to null
                // causes a NullPointerException that the inner catch reports.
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
    public void onClicked() {
        // The outer try keeps logging or tracking errors from propagating back into the manager
        // that invoked this callback.
        try {
            Log.debug(networkKey + ":" + placementId);
            eventTracker.track("OIC");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClicked();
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

    @Override
    public void onClosed() {
        try {
            Log.debug(networkKey + ":" + placementId);
            eventTracker.track("OC");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Closing is forwarded as onClosed followed by onNoLongerAvailable;
                            // both share one try, so an exception from onClosed skips the second
                            // call.
                            listener.onClosed();
                            listener.onNoLongerAvailable();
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

    @Override
    public void onFailedToLoad(final AdError error) {
        try {
            // A null error throws here on name(), which the outer catch reports; nothing is
            // tracked or forwarded in that case.
            Log.debug(networkKey + ":" + placementId + ": " + error.name());
            eventTracker.track("OF", "re", error.name());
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
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }

    }

    @Override
    public void onFailedToShow(final AdError error) {
        try {
            Log.debug(networkKey + ":" + placementId + ": " + error.name());
            // Show failures use "OFS" rather than "OF", keeping them apart from load failures in
            // tracking.
            eventTracker.track("OFS", "re", error.name());
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(error);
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

    @Override
    public void onImpression() {
        try {
            Log.debug(networkKey + ":" + placementId);
            eventTracker.track("OI");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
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

    @Override
    public void onLoaded(String placementId) {
        try {
            // The placementId parameter is ignored; logging uses the field, and the listener
            // receives this class's name as a fixed string instead.
            Log.debug(networkKey + ":" + this.placementId);
            eventTracker.track("OL");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onLoaded("IronSourceInterstitialProvider");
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

    /**
     * Manager reports of lost availability are dropped here; the listener hears
     * onNoLongerAvailable only from onClosed.
     */
    @Override
    public void onNoLongerAvailable() {

    }

    @Override
    public void onOpened() {
        try {
            Log.debug(networkKey + ":" + placementId);
            eventTracker.track("OO");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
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

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        // interstitial no reward

    }

    @Override
    public void setListener(AdListener listener) {
        // Replaces any previous listener; passing null stops forwarding while tracking continues.
        this.listener = listener;
    }

    @Override
    public boolean showAd(Context context) {

        try {
            Log.debug(networkKey + ":" + placementId);
            // Tracked before the availability check, so an unavailable ad records "SC" with no
            // later event.
            eventTracker.track("SC");
            IronSourceManager.AdKey key = new IronSourceManager.AdKey(AdType.INTERSTITIAL, placementId);
            // Returning false here notifies no listener; the caller learns of the miss only from
            // the return value.
            if (!IronSourceManager.getInstance().isAvailable(key)) {
                Log.warn("Not available");
                return false;
            }
            // Passes this provider so show-time callbacks from the manager arrive at the methods
            // above.
            IronSourceManager.getInstance().show(key, this);
            return true;
        } catch (Throwable e) {
            // An exception is reported under FAILED_SHOWING_ADD and turned into false;
            // onFailedToShow is not called on this path.
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            return false;
        }

    }

    /**
     * Empty: nothing here unregisters the listener that load registered with the manager.
     */
    @Override
    public void destroy() {


    }
}
