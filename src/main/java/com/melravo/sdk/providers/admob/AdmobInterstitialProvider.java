/*
 * Adapts a Google Mobile Ads interstitial to the SDK's AdProvider interface: networkType chooses
 * between an AdMob InterstitialAd and an Ad Manager PublisherInterstitialAd. load builds the ad
 * and its request, schedules a timeout and starts loading. The inherited Google AdListener
 * callbacks track an event code and post the matching SDK listener calls to the main thread.
 * LoadTimeoutHelper links load with the result callbacks, which drop a result that arrives after
 * the timeout has fired. Callback bodies, load and the posted runnables catch Throwable and report
 * it to ErrorReporter.
 */
package com.melravo.sdk.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.providers.common.EventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

public class AdmobInterstitialProvider extends AdListener implements AdProvider, Proguard.KeepMethods {

    private final String adUnitId;
    private final EventTracker eventLogger;
    private final LoadTimeoutHelper timeoutHelper;
    private final AdNetworkType networkType;

    /**
     * load creates only one of these, chosen by networkType, and showAd reads the same one, so
     * load must run before showAd.
     */
    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd publisherInterstitialAd;
    /**
     * Every callback checks this for null, so events that arrive before setListener are tracked
     * but not forwarded.
     */
    private com.melravo.sdk.mediation.AdListener listener;

    /**
     * The tracker is tagged with the network, ad type, source, unit id and SDK version; the
     * timeout length comes from the app settings.
     */
    public AdmobInterstitialProvider(ProviderConfig config) {
        networkType = config.networkType;
        adUnitId = config.adUnitId;
        eventLogger = new EventTracker(
                config.trackingContext,
                networkType,
                AdType.INTERSTITIAL,
                config.sourceId,
                adUnitId,
                getSdkVersion());
        timeoutHelper = new LoadTimeoutHelper(config.settings.getLoadAdTimeoutSeconds(), eventLogger);
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getSdkVersion() {
        return AdmobUtils.getSdkVersion();
    }

    /**
     * Left empty; clicks are reported from onAdLeftApplication.
     */
    @Override
    public void onAdClicked() {
    }

    /**
     * onClosed is followed by onNoLongerAvailable in the same runnable, which in SharedAdProvider
     * moves the state back to NOT_LOADED, so the next load fetches a new ad.
     */
    @Override
    public void onAdClosed() {
        try {
            Log.traceMethod();
            eventLogger.track("OC");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClosed();
                            listener.onNoLongerAvailable();
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });

            }

        } catch (Throwable throwable) {
            Log.exception("error: ", throwable);
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        try {
            // A result that arrives after the timeout has fired is ignored, so the listener gets
            // no second outcome.
            if (timeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            // The numeric Google error code is mapped to an AdError, tracked under "OF" with
            // parameter "re", and passed on.
            final AdError error = AdmobUtils.toAdError(errorCode);
            eventLogger.trackWithParam("OF", "re", error.name());
            Log.trace(error.name());
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });

            }
        } catch (Throwable throwable) {
            // If mapping or tracking throws, the listener still gets a failure as INTERNAL_ERROR,
            // so the load still ends with a result.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaving the application is what this provider reports as a click, tracked as "OIC".
     */
    @Override
    public void onAdLeftApplication() {
        try {
            Log.traceMethod();
            eventLogger.track("OIC");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClicked();
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            Log.exception("error: ", throwable);
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onAdLoaded() {
        try {
            Log.traceMethod();
            // Same timeout check as for failures: a load that completes after the timeout is
            // dropped.
            if (timeoutHelper.cancelTimeout() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                return;
            }
            eventLogger.track("OL");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String sdkName;
                            // The name passed to onLoaded depends on the network type, and any
                            // other type passes null. SharedAdProvider stores it as loadedAdId and
                            // replays it to holders that load later.
                            switch (networkType) {
                                case ADMOB:
                                    sdkName = "AdmobInterstitialProvider";
                                    break;
                                case GAM:
                                    sdkName = "GoogleAdManagerInterstitialProvider";
                                    break;
                                default:
                                    sdkName = null;
                                    break;
                            }
                            listener.onLoaded(sdkName);
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });

            }
        } catch (Throwable throwable) {
            Log.exception("error: ", throwable);
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * Opening is reported as both an open and an impression, in that order.
     */
    @Override
    public void onAdOpened() {
        try {
            Log.traceMethod();
            eventLogger.track("OO");
            eventLogger.track("OI");
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
                            listener.onImpression();
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            Log.exception("error: ", throwable);
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void setListener(com.melravo.sdk.mediation.AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context applicationContext) {
        try {
            Log.traceMethod();
            eventLogger.track("LC");
            final Context context = applicationContext.getApplicationContext();
            AdmobUtils.initialize(context);

            // ADMOB uses InterstitialAd with a plain AdRequest; any other network type uses the Ad
            // Manager classes.
            if (networkType == AdNetworkType.ADMOB) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(this);
                AdRequest adRequest = AdmobUtils.buildAdRequest(context);
                timeoutHelper.scheduleTimeout(listener);
                interstitialAd.loadAd(adRequest);
            } else {
                publisherInterstitialAd = new PublisherInterstitialAd(context);
                publisherInterstitialAd.setAdUnitId(adUnitId);
                publisherInterstitialAd.setAdListener(this);
                PublisherAdRequest adRequest = AdmobUtils.buildPublisherAdRequest(context);
                timeoutHelper.scheduleTimeout(listener);
                publisherInterstitialAd.loadAd(adRequest);
            }

        } catch (Throwable throwable) {
            // A failure while building or starting the load is tracked as INTERNAL_ERROR. The
            // pending timeout is cancelled so it does not fire as well, and the listener is told
            // of the failure.
            Log.exception("error: ", throwable);
            eventLogger.trackWithParam("OF", "re", AdError.INTERNAL_ERROR.name());
            timeoutHelper.cancelTimeout();
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, throwable);
            if (listener != null) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                        } catch (Throwable throwable) {
                            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean showAd(Context context) {
        this.eventLogger.track("SC");
        if (networkType == AdNetworkType.ADMOB) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return true;
            }
        } else {
            if (publisherInterstitialAd.isLoaded()) {
                publisherInterstitialAd.show();
                return true;
            }
        }

        return false;
    }

    @Override
    public void destroy() {
        //do nothing
    }
}
