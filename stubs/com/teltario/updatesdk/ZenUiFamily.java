// Stand-in for the update SDK's app-family entry (the SDK itself can't be had): gives its own menu title,
// launchZenUiFamily() keeps the context it is launched from, setGAEnable() keeps the analytics flag.
package com.teltario.updatesdk;

import android.content.Context;

public final class ZenUiFamily {
    public static final String TITLE = "More apps";
    public static Context launchedFrom;
    public static boolean gaEnabled;

    public static String getZenUiFamilyTitle() {
        return TITLE;
    }

    public static void launchZenUiFamily(Context context) {
        launchedFrom = context;
    }

    public static void setGAEnable(boolean enabled) {
        gaEnabled = enabled;
    }
}
