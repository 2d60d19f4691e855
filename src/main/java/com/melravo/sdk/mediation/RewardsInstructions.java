/*
 * Holds the reward rules; the list starts empty, so it is not null by default.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class RewardsInstructions implements Proguard.Keep {
    private List<RewardRule> rules = new ArrayList<>();

    public List<RewardRule> getRules() {
        return rules;
    }
}
