// Stand-in for the feedback SDK's entry point (the SDK itself can't be had): keeps the config it is handed.
package com.uservoice.uservoicesdk;

import android.content.Context;

public final class UserVoice {
    public static ConfigInterface config;

    public static void init(ConfigInterface config, Context context) {
        UserVoice.config = config;
    }
}
