/*
 * Application that initializes UserVoiceConfig at startup and exposes itself through a static
 * accessor.
 */
package com.teltario.quickmemo;

import android.app.Application;

import com.teltario.quickmemo.uservoice.UserVoiceConfig;

public class QuickMemoApplication extends Application {
    private static QuickMemoApplication sInstance;

    public QuickMemoApplication() {
    }

    public void onCreate() {
        UserVoiceConfig.init(getApplicationContext());

        super.onCreate();
        // Set only after super.onCreate, so getInstance returns null before that.
        sInstance = this;
    }

    public static QuickMemoApplication getInstance() {
        return sInstance;
    }
}
