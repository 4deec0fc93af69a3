// Stand-in for the analytics SDK's tracker (the SDK itself can't be had): keeps the hits it is sent in
// hits, unless the app opted out through GoogleAnalytics.setAppOptOut.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final GoogleAnalytics analytics;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Only keeps the hit; the real Tracker sends it off.
     */
    public void send(Map<String, String> params) {
        if (!analytics.appOptOut) {
            hits.add(new HashMap<String, String>(params));
        }
    }
}
