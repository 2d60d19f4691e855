/*
 * Wraps another AdListener and, on each callback, queues an analytics event through the shared
 * EventsSender before passing the call to the superclass, which holds the delegate. Every event
 * carries the eventParams given at construction, plus the failure reason or reward details when
 * the callback has them.
 */
package com.melravo.sdk.mediation;

import java.util.Map;

public class DelegatingAdListenerWithEventSending extends DelegatingAdListener {

    /**
     * Merged into each event after the per-call pairs, so a key present in both, such as "re",
     * takes this map's value.
     */
    private Map<String, Object> eventParams;

    DelegatingAdListenerWithEventSending(AdListener delegate, String adUnitName, String providerAdUnitId, Map<String, Object> eventParams) {
        super(delegate, adUnitName, providerAdUnitId);
        this.eventParams = eventParams;
    }

    @Override
    public void onClicked() {
        sendEvent("OIC");
        super.onClicked();
    }

    @Override
    public void onClosed() {
        sendEvent("OC");
        super.onClosed();
    }

    @Override
    public void onFailedToLoad(AdError error) {
        sendEvent("OF", "re", error.name());
        super.onFailedToLoad(error);
    }

    @Override
    public void onFailedToShow(AdError error) {
        sendEvent("OFS", "re", error.name());
        super.onFailedToShow(error);
    }

    @Override
    public void onImpression() {
        sendEvent("OI");
        super.onImpression();
    }

    @Override
    public void onLoaded(String loadedProviderName) {
        sendEvent("OL");
        super.onLoaded(loadedProviderName);
    }

    @Override
    public void onOpened() {
        sendEvent("OO");
        super.onOpened();
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        sendEvent("ORC", "rn", reward.getName(), "ra", reward.getAmount());
        super.onRewardedVideoCompleted(reward);
    }

    /**
     * The cast passes the string array as the pair list rather than as a single element. With no
     * pairs the array is empty and adds nothing.
     */
    protected void sendEvent(String eventName, String... keyValuePairs) {
        EventsSender.getInstance().send(new EventsSender.Event(eventName, eventParams, (Object[]) keyValuePairs));
    }
}
