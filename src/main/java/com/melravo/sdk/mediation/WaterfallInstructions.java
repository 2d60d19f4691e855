/*
 * Holds a waterfall's rules and a map from string keys to ad unit providers; both start empty, and
 * the getters return the live collections.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallInstructions implements Proguard.Keep {
    private List<WaterfallRule> rules = new ArrayList<>();
    private Map<String, AdUnitProvider> sources = new HashMap<>();

    public List<WaterfallRule> getRules() {
        return rules;
    }

    public Map<String, AdUnitProvider> getSources() {
        return sources;
    }
}
