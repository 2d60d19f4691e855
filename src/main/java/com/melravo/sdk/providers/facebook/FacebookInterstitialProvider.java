/*
 * Adapts a Facebook ads interstitial to the mediation AdProvider contract. load builds a fresh
 * InterstitialAd, registers this object as its listener and arms a load timeout. The SDK callbacks
 * then record an event code through the EventTracker and forward the matching AdListener call on
 * the main thread. onAdLoaded and onError first cancel the timeout, and they drop the result if
 * the timeout has already fired. The listener should be set before load, because load hands the
 * current listener to the timeout helper. load, destroy, showAd and each SDK callback catch
 * Throwable and report it instead of letting it reach the caller.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.PrivacyConsentManager;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkLog;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.providers.common.EventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

public class FacebookInterstitialProvider implements AdProvider, InterstitialAdListener, Proguard.KeepMethods {

    /**
     * Fixed at construction with the network, ad type, instance id, placement id and SDK version,
     * so each track call passes only an event code and optional key/value pairs.
     */
    private final EventTracker eventTracker;
    /**
     * Shared by load and the two load callbacks; the value returned by its cancelTimeout decides
     * whether a load outcome still counts.
     */
    private final LoadTimeoutHelper loadTimeoutHelper;

    private final String placementId;

    /**
     * Null until the first load; each later load destroys it and replaces it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read when each posted runnable runs, not when it is posted.
     */
    private AdListener listener;


    public FacebookInterstitialProvider(ProviderConfig providerConfig) {

        placementId = providerConfig.placementId;

        eventTracker = new EventTracker(
                providerConfig.eventDispatcher,
                AdNetworkType.FAN,
                AdType.INTERSTITIAL,
                providerConfig.instanceId,
                placementId,
                getSdkVersion());

        // The timeout length comes from the provider settings in seconds, and the helper is given
        // the same tracker as the provider.
        loadTimeoutHelper = new LoadTimeoutHelper(
                providerConfig.settings.getLoadAdTimeoutSeconds(),
                eventTracker);
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAd != null) {
                SdkLog.debug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
            // Cancelled whether or not an ad object exists.
            loadTimeoutHelper.cancelTimeout();
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_DESTROYING_ADD, t);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getSdkVersion() {
        return FanUtils.getSdkVersion();
    }

    @Override
    public void load(Context context) {
        try {
            SdkLog.trace();

            // Tracked before initialization, so a load that throws afterwards is still counted as
            // attempted.
            eventTracker.track("LC");

            FanUtils.initialize(context);

            Pam.PrivacyConsent privacyConsent = PrivacyConsentManager.getInstance(context).getConsent(AdNetworkType.FAN);
            // RESTRICTED or UNKNOWN consent sets the "LDU" option with the integer arguments 0 and
            // 0; any other consent clears the options with an empty array. AdSettings is static,
            // so the setting is re-applied from the current consent on every load, before the ad
            // is created.
            if (privacyConsent == Pam.PrivacyConsent.RESTRICTED || privacyConsent == Pam.PrivacyConsent.UNKNOWN) {
                AdSettings.setDataProcessingOptions(
                        new String[]{"LDU"},
                        0,
                        0);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // The field holds only one ad, so the earlier one is destroyed before its reference is
            // overwritten.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(context, placementId);
            interstitialAd.setAdListener(this);

            // Armed before loadAd so that any load callback finds a running timeout for
            // cancelTimeout to judge. The helper receives the listener as it is at this moment; a
            // later setListener changes only the field.
            loadTimeoutHelper.scheduleTimeout(listener);

            interstitialAd.loadAd();
        } catch (Throwable t) {
            SdkLog.error("error:", t);

            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, t);

            // The error handling has its own guard so that a failure while reporting cannot escape
            // load.
            try {
                // Any failure in the steps above ends this load, so the load is tracked as failed
                // with INTERNAL_ERROR and the pending timeout is cancelled.
                eventTracker.track("OF", "re", AdError.INTERNAL_ERROR.name());
                loadTimeoutHelper.cancelTimeout();
                if (listener != null) {
                    // The listener is always called through a posted runnable, and a throw from
                    // the listener is caught and reported inside it.
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                            } catch (final Throwable t) {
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
        return "FacebookInterstitialProvider";
    }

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

            // ALREADY_TIMED_OUT means the timeout fired first. For example, with a 10 second
            // timeout and an ad that arrives at 12 seconds, the success is neither tracked nor
            // forwarded. Any other result lets it through.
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
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        try {
            SdkLog.traceMessage("failed with code: " + adError.getErrorMessage());

            // The same timeout check as in onAdLoaded applies, so a late error is also dropped.
            if (loadTimeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT)
                return;

            // The SDK error code is mapped to the mediation AdError; its enum name goes under the
            // "re" key, and the same value goes to the listener.
            final AdError error = FanUtils.toAdError(adError.getErrorCode());
            eventTracker.track("OF", "re", error.name());


            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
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

    //noinspection all
    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            SdkLog.trace();

            eventTracker.track("OC");

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both calls share one try, so if onClosed throws, onNoLongerAvailable
                            // is skipped.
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

    //noinspection all
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        try {
            SdkLog.trace();

            // Only onOpened is forwarded here; the impression arrives separately through
            // onLoggingImpression.
            eventTracker.track("OO");

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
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

    //noinspection all
    @Override
    public void onLoggingImpression(Ad ad) {
        try {
            SdkLog.trace();

            eventTracker.track("OI");

            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onImpression();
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
    public void setListener(AdListener listener) {
        // Only stores the reference. Posted callbacks see the new listener, while a load already
        // in progress keeps the one it passed to the timeout helper.
        this.listener = listener;
    }

    /**
     * Returns what InterstitialAd.show returns, after tracking the show call. If load never ran,
     * the field is null, and the resulting NullPointerException is reported as a show failure and
     * false is returned.
     */
    @Override
    public boolean showAd(Context context) {
        try {
            SdkLog.trace();

            eventTracker.track("SC");

            return interstitialAd.show();
        } catch (Throwable t) {
            SdkLog.error("error:", t);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            return false;
        }
    }
}
