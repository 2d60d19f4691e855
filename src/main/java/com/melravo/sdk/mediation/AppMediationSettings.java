/*
 * Holds app-wide mediation tuning values with fixed defaults. Only test mode can be changed,
 * through setInTestMode; the timeouts and intervals have getters only.
 */
package com.melravo.sdk.mediation;

import java.util.concurrent.TimeUnit;

public class AppMediationSettings {
    private boolean isInTestMode = false;
    private int loadAdTimeoutSeconds = 30;
    private int vungleMaxSecondsToWaitForInit = 30;
    /**
     * TimeUnit converts one minute to 60 seconds, so the int cast is exact.
     */
    private int minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds = (int) TimeUnit.MINUTES.toSeconds(1);
    /**
     * One hour expressed as 3,600,000 milliseconds, unlike the neighbouring fields, which are in
     * seconds.
     */
    private long minimumTimeBetweenInstructionsRefreshMills = TimeUnit.HOURS.toMillis(1);

    public boolean isInTestMode() {
        return isInTestMode;
    }

    public void setInTestMode(boolean inTestMode) {
        isInTestMode = inTestMode;
    }

    public int getLoadAdTimeoutSeconds() {
        return loadAdTimeoutSeconds;
    }

    public long getMinimumTimeBetweenInstructionsRefreshMills() {
        return minimumTimeBetweenInstructionsRefreshMills;
    }

    public int getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds() {
        return minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }
}
