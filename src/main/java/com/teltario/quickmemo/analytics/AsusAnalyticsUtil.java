/*
 * Looks up, by reflection, the name of a vendor-specific Settings.System key and reports whether
 * that system setting is 1. On devices without that field, analytics always counts as disabled.
 */
package com.teltario.quickmemo.analytics;

import android.content.Context;
import android.provider.Settings;

public final class AsusAnalyticsUtil {
    private static String analyticsKey = null;

    static {
        try {
            // The field is static, so the argument passed to get is ignored. Any lookup failure
            // leaves the key null.
            analyticsKey = (String) Class.forName("android.provider.Settings$System").getField("ASUS_ANALYTICS").get(String.class);
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
        }
    }

    public static boolean isAnalyticsEnabled(Context context) {
        // A missing setting defaults to 0 and is treated as disabled.
        return analyticsKey != null && Settings.System.getInt(context.getContentResolver(), analyticsKey, 0) == 1;
    }
}
