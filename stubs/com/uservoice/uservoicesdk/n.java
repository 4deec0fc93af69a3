// Stand-in for the feedback SDK's launcher (the SDK itself can't be had), under the name the app calls:
// a() keeps the settings it is handed, G() keeps the context it is asked to open the feedback screen from.
package com.uservoice.uservoicesdk;

import android.content.Context;

public final class n {
    public static b_2 settings;
    public static Context launchedFrom;

    public static void a(b_2 settings, Context context) {
        n.settings = settings;
    }

    public static void G(Context context) {
        launchedFrom = context;
    }
}
