// Stand-in for the analytics SDK's entry point (the SDK itself can't be had): one instance, which hands out
// one tracker per tracking id and keeps the app-wide opt-out that its trackers obey.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    boolean appOptOut;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    /**
     * Ignores the context, which the real getInstance uses.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }
}
