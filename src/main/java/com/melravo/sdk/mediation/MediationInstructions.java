/*
 * Holds one mediation configuration as plain data: a version string, an events URL, two segment
 * lists, preloaded placements, waterfall instructions for interstitial and rewarded ads, app-wide
 * mediation settings and reward rules. The class has no setters and no constructor arguments, so
 * every field keeps its Java default unless it is filled by reflection.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.List;

public class MediationInstructions implements Proguard.Keep {
    private String miVersion;
    private String eventsUrl;
    /**
     * These lists have no initializer, so their getters return null when the data leaves them out.
     */
    private List<String> externalMediationSegments;
    private List<String> crossSegments;

    private PreloadedPlacements preloadedPlacements;
    private WaterfallInstructions interstitial;

    private AppMediationSettings mediationSettings;
    private RewardsInstructions rewards;
    private WaterfallInstructions rewarded;

    /**
     * Defaults to false when the data does not set it.
     */
    private boolean isRewardServerCallbackEnabled;

    public List<String> getCrossSegments() {
        return crossSegments;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    public WaterfallInstructions getInterstitial() {
        return interstitial;
    }

    public AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    public String getMiVersion() {
        return miVersion;
    }

    public PreloadedPlacements getPreloadedPlacements() {
        return preloadedPlacements;
    }

    public WaterfallInstructions getRewarded() {
        return rewarded;
    }

    public RewardsInstructions getRewards() {
        return rewards;
    }

    public boolean isRewardServerCallbackEnabled() {
        return isRewardServerCallbackEnabled;
    }
}
