// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker), which is not
// served here. Nothing goes out: every hit sent is kept, with the screen name current at the
// time, in getHits() where a test can read it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    /** Key of the screen name in a kept hit (the other keys are in HitBuilders). */
    public static final String SCREEN = "screen";

    private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private volatile String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null)
            hit.put(SCREEN, screenName);
        hits.add(hit);
    }

    /** Every hit sent so far, oldest first (a live list: a test may clear it). */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
