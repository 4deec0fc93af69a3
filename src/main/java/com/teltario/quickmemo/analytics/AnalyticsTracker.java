/*
 * Sends Google Analytics events for the memo app and decides, on each construction, whether
 * reporting is allowed. The constructor builds a tracker, sets the library's app opt-out, and
 * writes the shared static flag QuickMemoUtils.analyticsEnabled, which other classes read before
 * creating a tracker. Each public send method fixes an event category and passes it to sendEvent.
 * sendEvent drops the hit unless a tracker exists and that shared flag is still set.
 */
package com.teltario.quickmemo.analytics;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.teltario.quickmemo.QuickMemoUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {
    /**
     * Read once, when the class loads, from system properties; when set, every later constructor
     * opts out and clears the shared flag.
     */
    public static final boolean isMonkey = SystemProperties.getBoolean("debug.monkey", false);
    public static final boolean isDebuggable = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final boolean isUserBuild = Build.TYPE.equals("user");

    private Tracker tracker = null;
    private GoogleAnalytics analytics = null;

    public AnalyticsTracker(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker("UA-00000000-0");
        // If a class used in this block fails to load, the tracker is discarded and the flag
        // cleared, so sendEvent drops every hit from this instance.
        try {
            if (isMonkey || QuickMemoUtils.isSpecialDevice() || QuickMemoUtils.isChinaSku()) {
                GoogleAnalytics.getInstance(context).setAppOptOut(true);
                QuickMemoUtils.analyticsEnabled = false;
            } else {
                // The shared flag is set to true here even when the device setting disallows
                // analytics; in that case hits are blocked only by the library's opt-out.
                boolean analyticsAllowed = AsusAnalyticsUtil.isAnalyticsEnabled(context);
                GoogleAnalytics.getInstance(context).setAppOptOut(!analyticsAllowed);
                QuickMemoUtils.analyticsEnabled = true;
            }
        } catch (NoClassDefFoundError e) {
            tracker = null;
            QuickMemoUtils.analyticsEnabled = false;
        }
    }

    /**
     * Both conditions are checked on every send, and the flag is static, so a later constructor
     * call anywhere can switch this instance off or back on.
     */
    private void sendEvent(String category, String action, String label, Long value) {
        if (tracker != null && QuickMemoUtils.analyticsEnabled) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }
    
    public final void sendPageEvent(String action, int value) {
        // The int is widened to the Long the event builder takes; for example, 3 is sent as 3L.
        sendEvent("page related", action, null, (long) value);
    }

    public final void sendMemoEvent(String action, String label, long value) {
        sendEvent("memo related", action, label, value);
    }

    public final void sendRateEvent(String label, long value) {
        // The action is fixed, so rate events differ only by label and value.
        sendEvent("rate related", "encourage us", label, value);     
    }

    public final void sendPinEvent(String action, String label, long value) {
        sendEvent("pin related", action, label, value);
    }
    
}
