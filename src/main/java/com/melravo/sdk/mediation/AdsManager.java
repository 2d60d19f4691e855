/*
 * Keeps one AdInstance per placement, keyed by name plus ad type, and passes its callbacks on to
 * registered listeners. The load methods build a Placement, and loadAd creates and wires the
 * instance on first use and then starts a load; the show methods look up the same key and either
 * show or report a failed show. Each instance callback goes through a notify method that logs an
 * event and calls every AdsListener, and some also call the optional VideoAdsListener. Load
 * success and loss of availability update a per-placement state map. All state is static and
 * shared process-wide.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.infra_video_ads.VideoAdsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class AdsManager {

    /**
     * Holds one instance per Placement. No method here removes an entry, so later loads and shows
     * reuse the same object.
     */
    private static Map<Placement, AdInstance> adInstances = new HashMap<>(2);
    /**
     * Copy-on-write list, so a listener added while a notify loop is running does not disturb it;
     * the loop keeps the snapshot it started with.
     */
    private static List<AdsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Last reported state per placement, read only by setAdState to detect changes. A placement
     * has no entry until its first load success or loss of availability.
     */
    private static Map<Placement, AdState> adStates = new HashMap<>(2);
    /**
     * Optional second listener set by setVideoAdsListener. Only close, open, failed-to-show and
     * rewarded-completion events reach it.
     */
    private static VideoAdsListener videoAdsListener;

    /**
     * Builds the same name with the opposite ad type and asks Log.check to confirm that no
     * instance is registered under it. For example, loading "level_end" as rewarded after loading
     * it as interstitial fails the check.
     */
    private static void validateNotDuplicate(Placement placement) {
        AdType otherAdType = placement.adType == AdType.INTERSTITIAL ? AdType.REWARDED_VIDEO : AdType.INTERSTITIAL;
        Placement otherPlacement = new Placement(placement.placementName, otherAdType);
        Log.check(!adInstances.containsKey(otherPlacement), "Placement already exists, but with a different ad type! aborting.");
    }

    private static void notifyClicked(Placement placement) {
        Log.i(placement.toString());
        Log.logWithParams("onClicked", "placement", placement.placementName);
        for (AdsListener adsListener : listeners) {
            adsListener.onClicked(placement.placementName, placement.adType);
        }
    }

    private static void notifyClosed(Placement placement) {
        Log.i(placement.toString());

        Log.logWithParams("onClosed", "placement", placement.placementName);
        if (videoAdsListener != null) {
            videoAdsListener.onClosed(placement.placementName);
        }
        for (AdsListener adsListener : listeners) {
            adsListener.onClosed(placement.placementName, placement.adType);
        }
    }

    private static void notifyImpression(Placement placement) {
        Log.i(placement.toString());
        Log.logWithParams("onImpression", "placement", placement.placementName);
        for (AdsListener adsListener : listeners) {
            adsListener.onImpression(placement.placementName, placement.adType);
        }
    }

    /**
     * Sends no direct callback. Listeners learn of the loss only through onStateChanged, and only
     * if the state was not already UNAVAILABLE.
     */
    private static void notifyNoLongerAvailable(Placement placement) {
        Log.i(placement.toString());
        setAdState(placement, AdState.UNAVAILABLE);
    }

    private static void notifyOpened(Placement placement) {
        Log.i(placement.toString());
        Log.logWithParams("onOpened", "placement", placement.placementName);
        if (videoAdsListener != null) {
            videoAdsListener.onOpened(placement.placementName);
        }
        for (AdsListener adsListener : listeners) {
            adsListener.onOpened(placement.placementName, placement.adType);
        }
    }

    /**
     * Checks for an unknown ad, then a load in progress, then readiness, and returns false with a
     * warning at the first check that fails. A true result means showAd was called, not that the
     * ad has opened.
     */
    private static boolean tryShow(@NonNull Placement placement) {

        AdInstance adInstance = adInstances.get(placement);
        if (adInstance == null) {
            Log.w("called, but unknown ad: " + placement.placementName);
            return false;
        }
        if (adInstance.isLoading()) {
            Log.w("called but still loading: " + placement.placementName);
            return false;

        }
        if (adInstance.isReady()) {
            adInstance.showAd();
            return true;
        } else {
            Log.w("called but not ready: " + placement.placementName);
            return false;
        }
    }

    /**
     * Load failures reach only the AdsListeners, not the video listener, and leave the stored
     * state unchanged.
     */
    private static void notifyFailedToLoad(Placement placement, AdError error) {
        Log.i(placement.toString());
        Log.logWithParams("onFailedToLoad", "placement", placement.placementName, "error", error.name());
        for (AdsListener adsListener : listeners) {
            adsListener.onFailedToLoad(placement.placementName, placement.adType, error);
        }
    }

    private static void notifyFailedToShow(Placement placement, AdError error) {
        Log.i(placement.toString());
        Log.logWithParams("onFailedToShow", "placement", placement.placementName, "error", error.name());
        if (videoAdsListener != null) {
            videoAdsListener.onFailedToShow(placement.placementName);
        }
        for (AdsListener adsListener : listeners) {
            adsListener.onFailedToShow(placement.placementName, placement.adType, error);
        }
    }

    static void loadRewardedVideo(@NonNull Activity activity, @NonNull String placementName, boolean showWarningIfNotFound) {
        Log.i(placementName);
        loadAd(activity, new Placement(placementName, AdType.REWARDED_VIDEO), showWarningIfNotFound);
    }

    static void setVideoAdsListener(@Nullable VideoAdsListener videoAdsListener) {
        AdsManager.videoAdsListener = videoAdsListener;
    }

    static void loadInterstitial(@NonNull Activity activity, @NonNull String placementName, boolean showWarningIfNotFound) {
        Log.i(placementName);
        loadAd(activity, new Placement(placementName, AdType.INTERSTITIAL), showWarningIfNotFound);
    }

    /**
     * A false result from tryShow becomes onFailedToShow with INVALID_REQUEST. Callers and the
     * video listener therefore hear about an unknown, loading or unready ad the same way they hear
     * about a network failure.
     */
    static void showRewardedVideo(@NonNull String placementName) {
        Log.i(placementName);
        Placement placement = new Placement(placementName, AdType.REWARDED_VIDEO);
        if (!tryShow(placement)) {
            notifyFailedToShow(placement, AdError.INVALID_REQUEST);
        }
    }

    /**
     * The first call for a placement creates the instance and attaches a listener that captures
     * this placement, so every later callback is reported under it. Later calls skip creation and
     * only start another load on the existing instance.
     */
    private static void loadAd(@NonNull Activity activity, @NonNull final Placement placement, boolean showWarningIfNotFound) {

        // Runs before the lookup, so the clash is checked even when the instance already exists.
        validateNotDuplicate(placement);

        AdInstance adInstance = adInstances.get(placement);
        if (adInstance == null) {
            adInstance = new AdInstance(activity, placement.placementName, placement.adType);
            // Stored before loading starts, so isAdReady and tryShow can see the instance,
            // including its loading flag, while the load is in progress.
            adInstances.put(placement, adInstance);

            adInstance.setListener(new AdListener() {
                @Override
                public void onClicked() {
                    notifyClicked(placement);
                }

                @Override
                public void onClosed() {
                    notifyClosed(placement);
                }

                @Override
                public void onFailedToLoad(AdError error) {
                    notifyFailedToLoad(placement, error);
                }

                @Override
                public void onFailedToShow(AdError error) {
                    notifyFailedToShow(placement, error);
                }

                @Override
                public void onImpression() {
                    notifyImpression(placement);
                }

                @Override
                public void onLoaded(String loadedProviderName) {
                    notifyLoaded(placement, loadedProviderName);
                }

                @Override
                public void onNoLongerAvailable() {
                    notifyNoLongerAvailable(placement);
                }

                @Override
                public void onOpened() {
                    notifyOpened(placement);
                }

                @Override
                public void onRewardedVideoCompleted(Reward reward) {
                    notifyRewardedVideoCompleted(placement, reward);
                }
            });
        }
        // Runs on every call, including repeat calls for an existing instance; what a repeat does
        // while a load is pending is up to AdInstance.
        adInstance.loadAd(showWarningIfNotFound);
    }

    private static void notifyRewardedVideoCompleted(Placement placement, Reward reward) {
        Log.i(placement.toString());
        Log.logWithParams("onRewardedVideoCompleted", "placement", placement.placementName, "reward", reward.toString());
        if (videoAdsListener != null) {
            videoAdsListener.onRewardedVideoCompleted(placement.placementName);
        }
        for (AdsListener adsListener : listeners) {
            adsListener.onRewardedVideoCompleted(placement.placementName, reward);
        }
    }

    private static void notifyLoaded(Placement placement, String loadedProviderName) {
        Log.i(placement.toString());
        Log.logWithParams("onLoaded", "placement", placement.placementName, "loadedProviderName", loadedProviderName);
            // Marks the placement AVAILABLE before onLoaded is delivered, so listeners receive
            // onStateChanged first.
            setAdState(placement, AdState.AVAILABLE);
            for (AdsListener adsListener : listeners) {
                adsListener.onLoaded(placement.placementName, placement.adType, loadedProviderName);
            }
    }

    static void showInterstitial(@NonNull String placementName) {
        Log.i(placementName);
        Placement placement = new Placement(placementName, AdType.INTERSTITIAL);
        if (!tryShow(placement)) {
            notifyFailedToShow(placement, AdError.INVALID_REQUEST);
        }
    }

    /**
     * Returns false rather than failing for a placement that was never loaded; otherwise it uses
     * the instance's own ready flag.
     */
    static boolean isAdReady(@NonNull AdType adType, @NonNull String placementName) {
        Placement placement = new Placement(placementName, adType);
        AdInstance adInstance = adInstances.get(placement);
        if (adInstance == null) {
            return false;
        } else {
            return adInstance.isReady();
        }
    }

    /**
     * Map.put returns the previous value, so one call both stores and compares. The first state
     * for a placement differs from null and is always reported; for example AVAILABLE, AVAILABLE,
     * UNAVAILABLE produces two onStateChanged calls.
     */
    private static void setAdState(Placement placement, AdState newState) {

        AdState oldValue = adStates.put(placement, newState);

        if (oldValue != newState) {
            Log.logWithParams("onStateChanged", "placement", placement.placementName, "newState", newState.name());
            for (AdsListener adsListener : listeners) {
                adsListener.onStateChanged(placement.placementName, placement.adType, newState);
            }
        }
    }

    /**
     * Listeners are not deduplicated, so adding the same one twice makes it receive every event
     * twice.
     */
    static void addListener(@NonNull AdsListener adsListener) {
        listeners.add(adsListener);
    }

    /**
     * Key for adInstances and adStates. Equality and hash use both name and ad type, so a fresh
     * Placement built in each public call finds the earlier entry, and one name under two ad types
     * gives two different keys.
     */
    public static class Placement implements Proguard.Keep {
        String placementName;
        AdType adType;

        Placement(String placementName, AdType adType) {
            this.placementName = placementName;
            this.adType = adType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Placement placement = (Placement) o;

            // Two null names compare equal. Ad types compare by identity, which is exact for enum
            // constants.
            return (placementName != null ? placementName.equals(placement.placementName) : placement.placementName == null) && adType == placement.adType;
        }

        @Override
        public int hashCode() {
            int result = placementName != null ? placementName.hashCode() : 0;
            result = 31 * result + (adType != null ? adType.hashCode() : 0);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "Placement{" +
                    "placementName='" + placementName + '\'' +
                    ", adType=" + adType +
                    '}';
        }
    }
}
