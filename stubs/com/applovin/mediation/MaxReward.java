/*
 * Stand-in for AppLovin MAX's MaxReward, which no registry here serves as a jar: what a rewarded
 * ad grants.
 */
package com.applovin.mediation;

public interface MaxReward {
}
