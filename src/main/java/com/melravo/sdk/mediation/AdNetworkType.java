/*
 * Maps each mediated ad network to a one-letter code and back. getShortId returns the code stored
 * at construction, and fromShortId reverses it with a switch, so both lists must change together
 * when a network is added.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdNetworkType implements Proguard.Keep {

    FAN("F"),
    ADMOB("A"),
    GAM("G"),
    UNITY("U"),
    VUNGLE("V"),
    APPLOVIN("L"),
    IRONSOURCE("I"),
    HYPRMX("H");

    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    public static AdNetworkType fromShortId(String shortId) {
        // Codes are case-sensitive. An unlisted code such as "X" throws IllegalStateException, and
        // a null code throws NullPointerException from the string switch.
        switch (shortId) {
            case "F":
                return FAN;
            case "A":
                return ADMOB;
            case "G":
                return GAM;
            case "I":
                return IRONSOURCE;
            case "L":
                return APPLOVIN;
            case "U":
                return UNITY;
            case "V":
                return VUNGLE;
            case "H":
                return HYPRMX;
            default:
                throw new IllegalStateException("Unknwon ad network: " + shortId);
        }
    }

    public String getShortId() {
        return shortId;
    }
}
