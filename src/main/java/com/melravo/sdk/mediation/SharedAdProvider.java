/*
 * Shares one ad network adapter among several holders, each a caller id with its own AdListener,
 * and fans the adapter's callbacks out to them. The adapter reports to the inner listener, which
 * updates a small state machine and posts each event to the main thread for every holder whose
 * current notification set contains that event. load and show move a holder between sets: load
 * subscribes it to load results and show subscribes it to display events. After a load result is
 * delivered, the set is narrowed. When the last holder is removed, the provider unregisters itself
 * and destroys the adapter.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import androidx.annotation.UiThread;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.TimeUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SharedAdProvider {

    /**
     * Set for a holder that is waiting on a load; once either result arrives, the holder is moved
     * to another set.
     */
    private static EnumSet<NotificationType> loadResultTypes = EnumSet.of(
            NotificationType.LOADED,
            NotificationType.FAILED_TO_LOAD
    );

    /**
     * Set given to holders after a successful load, so they hear only if the loaded ad goes away.
     */
    private static EnumSet<NotificationType> noLongerAvailableTypes = EnumSet.of(
            NotificationType.NO_LONGER_AVAILABLE
    );

    /**
     * This class never passes NONE to notifyHolders, so holders with this set receive no events.
     */
    private static EnumSet<NotificationType> noneTypes = EnumSet.of(NotificationType.NONE);

    /**
     * Set given to the holder that calls show: display events plus NO_LONGER_AVAILABLE, but not
     * LOADED or FAILED_TO_LOAD.
     */
    private static EnumSet<NotificationType> showNotificationTypes = EnumSet.of(
            NotificationType.ON_OPENED,
            NotificationType.ON_IMPRESSION,
            NotificationType.ON_CLOSED,
            NotificationType.ON_CLICKED,
            NotificationType.ON_REWARDED_VIDEO_COMPLETE,
            NotificationType.NO_LONGER_AVAILABLE,
            NotificationType.ON_FAILED_TO_SHOW
    );

    private final AppMediationSettings settings;
    private AdNetworkAdapter delegate;
    private AdUnitProvider provider;
    /**
     * Receives the adapter callbacks; display events are only forwarded, while load-related events
     * also update state first.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onClicked() {
            notifyHolders(NotificationType.ON_CLICKED);
        }

        @Override
        public void onClosed() {
            notifyHolders(NotificationType.ON_CLOSED);
        }

        @Override
        public void onFailedToLoad(AdError error) {
            Log.trace(provider.unitId + ":  error: " + error);
            // Store the error and the time before notifying: the posted runnables read lastError
            // when they run, and load uses lastFailureTime to fast-fail retries.
            state = State.LOAD_FAILED;
            lastError = error;
            lastFailureTime = System.currentTimeMillis();
            List<AdHolder> holdersToNotify = notifyHolders(NotificationType.FAILED_TO_LOAD);
            // Holders that got the failure drop to NONE and hear nothing more until they call load
            // again.
            applyNotificationTypes(holdersToNotify, noneTypes);
        }

        @Override
        public void onFailedToShow(AdError error) {
            notifyHolders(NotificationType.ON_FAILED_TO_SHOW);
        }

        @Override
        public void onImpression() {
            notifyHolders(NotificationType.ON_IMPRESSION);
        }

        @Override
        public void onLoaded(String adProviderName) {
            Log.trace(provider.unitId + ": " + adProviderName);
            // Set before notifying because the posted runnables read loadedAdId when they run.
            loadedAdId = adProviderName;
            state = State.LOADED;
            List<AdHolder> holdersToNotify = notifyHolders(NotificationType.LOADED);
            // Only the holders just notified switch to listening for NO_LONGER_AVAILABLE; other
            // holders keep their sets.
            applyNotificationTypes(holdersToNotify, noLongerAvailableTypes);
        }

        @Override
        public void onNoLongerAvailable() {
            // Back to NOT_LOADED, so the next load call goes to the adapter again.
            state = State.NOT_LOADED;
            List<AdHolder> holdersToNotify = notifyHolders(NotificationType.NO_LONGER_AVAILABLE);
            applyNotificationTypes(holdersToNotify, noneTypes);
        }

        @Override
        public void onOpened() {
            notifyHolders(NotificationType.ON_OPENED);
        }

        @Override
        public void onRewardedVideoCompleted(Reward reward) {
            // Stored in a field because the posted runnables read the reward when they run.
            SharedAdProvider.this.reward = reward;
            notifyHolders(NotificationType.ON_REWARDED_VIDEO_COMPLETE);
        }
    };

    /**
     * load moves NOT_LOADED or LOAD_FAILED to LOADING. The listener moves LOADING to LOADED or
     * LOAD_FAILED. show moves LOADED to SHOWING, and onNoLongerAvailable returns the state to
     * NOT_LOADED.
     */
    private State state = State.NOT_LOADED;
    private String loadedAdId;
    /**
     * Zero means there has been no failure yet; it matters only while state is LOAD_FAILED.
     */
    private long lastFailureTime = 0L;
    private AdError lastError = AdError.UNKNOWN;

    /**
     * Keyed by holder id, and expected to hold each id once.
     */
    private Map<String, AdHolder> holders = new HashMap<>();
    private Reward reward;

    /**
     * Registers the inner listener on the adapter, so every adapter event reaches this instance.
     */
    SharedAdProvider(AppMediationSettings settings, AdUnitProvider provider, AdNetworkAdapter adapter) {
        this.settings = settings;
        this.provider = provider;
        delegate = adapter;
        delegate.setListener(listener);
    }

    String getProviderName() {
        return delegate.getClass().getSimpleName();
    }

    AdUnitProvider getProvider() {
        return provider;
    }

    /**
     * Shows only when state is LOADED and the holder is registered. Only the calling holder is
     * switched to show events, and state becomes SHOWING before the adapter call, whatever that
     * call returns.
     */
    @UiThread()
    boolean show(Context context, String holderId) {
        if (state != State.LOADED) {
            Log.debug(holderId + ": Show called, but AdProvider not loaded. " + provider +
                    " caller: " + holderId + " . Aborting show.");
            return false;
        }

        AdHolder holder = holders.get(holderId);

        if (holder == null) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.ILLEGAL_STATE,
                    new IllegalStateException("could not find holder for holderId: " + holderId));
            return false;
        }

        holder.setNotificationTypes(showNotificationTypes);

        state = State.SHOWING;
        return delegate.showAd(context);
    }

    /**
     * The put result is passed to Log.assertTrue, so a duplicate id is flagged; the map then keeps
     * the new holder.
     */
    void addHolder(String holderId, AdListener listener) {
        AdHolder holder = new AdHolder(holderId, listener);
        Log.assertTrue(holders.put(holderId, holder) == null);
        Log.debug(provider + " now has " + holders.size() + " holders");
    }

    /**
     * Unknown ids are ignored. Removing the last holder unregisters this provider from
     * AdProviderRegistry and destroys the adapter.
     */
    void removeHolder(String holderId) {
        if (holders.remove(holderId) != null) {
            Log.debug(provider + " now has " + holders.size() + " holders");
            if (holders.size() == 0) {
                Log.debug("Freeing adProvider: " + provider);

                AdProviderRegistry.remove(this);
                delegate.destroy();
            }
        }
    }

    /**
     * Subscribes the holder to load results, then answers from the current state. LOADING waits
     * for the pending result, SHOWING and a recent failure get a posted failure, and LOADED gets a
     * posted onLoaded. Only NOT_LOADED or a failure older than the retry delay starts a new
     * adapter load.
     */
    @UiThread
    void load(Context context, String holderId) {
        final AdHolder holder = holders.get(holderId);

        if (holder == null) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.ILLEGAL_STATE,
                    new IllegalStateException("could not find holder for holderId: " + holderId));
            return;
        }

        // Set before the state checks, so a holder that joins a load already in progress hears its
        // result.
        holder.setNotificationTypes(loadResultTypes);

        if (state == State.LOADING) {
            return;
        }

        if (state == State.SHOWING) {
            Log.error("Loading a SHOWING ad should never happen.");
            // Set to NONE before posting, so notifyHolders cannot deliver a second result to this
            // holder.
            holder.setNotificationTypes(noneTypes);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    holder.getListener().onFailedToLoad(AdError.INTERNAL_ERROR);
                }
            });
            return;
        }

        if (state == State.LOADED) {
            // The holder gets the cached result directly and then listens only for the ad going
            // away, like the holders notified through onLoaded.
            holder.setNotificationTypes(noLongerAvailableTypes);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    holder.getListener().onLoaded(loadedAdId);
                }
            });
            return;
        }

        // Example: if the policy gives 30 seconds for lastError, a load 10000 ms after the failure
        // fails fast, while a load at 31000 ms reaches the adapter. The delay is computed even
        // when state is not LOAD_FAILED.
        int retrySeconds = LoadRetryPolicy.getRetryDelaySeconds(lastError, settings);
        if (state == State.LOAD_FAILED && TimeUtil.millisSince(lastFailureTime) < retrySeconds * 1000) {
            // Fast failing subsequent load requests until the retry delay has passed

            Log.debug("Fast failing subsequent load request");
            holder.setNotificationTypes(noneTypes);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    holder.getListener().onFailedToLoad(lastError);
                }
            });
            return;
        }

        // LOADING is set before delegating, so load calls from other holders wait for this result
        // instead of starting a second adapter load.
        state = State.LOADING;
        delegate.load(context);
    }

    /**
     * Posts the event to each holder whose set contains type and returns those holders, so callers
     * can narrow only their sets. It loops over a copy of the values, so the map can change during
     * iteration. Each runnable looks up the listener and reads loadedAdId, lastError or reward
     * when it runs. NONE has no case, so it would post a runnable that does nothing.
     */
    private List<AdHolder> notifyHolders(final NotificationType type) {
        Log.trace(provider.unitId + ": Starting to notify holders of: " + type.name());
        StringBuilder builder = new StringBuilder("Notified: " + type + " to: ");
        List<AdHolder> list = new ArrayList<>();
        for (final AdHolder holder : new ArrayList<>(holders.values())) {
            if (holder.shouldNotify(type)) {
                list.add(holder);
                builder.append(holder.holderId).append(", ");
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        AdListener listener = holder.getListener();
                        switch (type) {
                            case LOADED:
                                listener.onLoaded(loadedAdId);
                                break;
                            case FAILED_TO_LOAD:
                                listener.onFailedToLoad(lastError);
                                break;
                            case NO_LONGER_AVAILABLE:
                                listener.onNoLongerAvailable();
                                break;
                            case ON_CLOSED:
                                listener.onClosed();
                                break;
                            case ON_OPENED:
                                listener.onOpened();
                                break;
                            case ON_IMPRESSION:
                                listener.onImpression();
                                break;
                            case ON_CLICKED:
                                listener.onClicked();
                                break;
                            case ON_REWARDED_VIDEO_COMPLETE:
                                listener.onRewardedVideoCompleted(reward);
                                break;
                            case ON_FAILED_TO_SHOW:
                                listener.onFailedToShow(AdError.SHOW_FAILED);
                                break;
                        }
                    }
                });
            }
        }
        Log.debug(builder.toString());
        return list;
    }

    /**
     * Assigns the same shared set instance to every listed holder.
     */
    private void applyNotificationTypes(List<AdHolder> holdersToNotify, EnumSet<NotificationType> notificationTypes) {
        for (AdHolder holder : holdersToNotify) {
            holder.setNotificationTypes(notificationTypes);
        }
    }

    enum NotificationType {

        NONE,
        LOADED,
        FAILED_TO_LOAD,
        NO_LONGER_AVAILABLE,
        ON_OPENED,
        ON_IMPRESSION,
        ON_CLOSED,
        ON_CLICKED,
        ON_REWARDED_VIDEO_COMPLETE,
        ON_FAILED_TO_SHOW
    }

    /**
     * Pairs a holder id with its listener and the set of events it currently receives. A new
     * holder starts with NONE, so it hears nothing until load or show changes its set.
     */
    static class AdHolder {
        private String holderId;
        private AdListener listener;
        private EnumSet<NotificationType> notificationTypes = EnumSet.of(NotificationType.NONE);

        AdHolder(String holderId, AdListener listener) {
            this.holderId = holderId;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            // Only the holderId is compared
            if (this == o) return true;
            if (o == null || AdHolder.class != o.getClass()) return false;

            AdHolder adHolder = (AdHolder) o;

            return holderId != null ? holderId.equals(adHolder.holderId) : adHolder.holderId == null;

        }

        @Override
        public int hashCode() {
            return holderId != null ? holderId.hashCode() : 0;
        }

        /**
         * Stores the shared static set itself, so changing a set in place would affect every
         * holder that uses it.
         */
        void setNotificationTypes(EnumSet<NotificationType> notificationTypes) {
            this.notificationTypes = notificationTypes;
        }

        boolean shouldNotify(NotificationType type) {
            return notificationTypes.contains(type);
        }

        public AdListener getListener() {
            return listener;
        }
    }

    private enum State {
        NOT_LOADED,
        LOADING,
        LOAD_FAILED,
        LOADED,
        SHOWING,
    }
}
