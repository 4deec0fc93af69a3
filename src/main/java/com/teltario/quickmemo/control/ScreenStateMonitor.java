/*
 * Registers a broadcast receiver on a given Context for screen on and off actions, and forwards
 * screen-off to a single listener. Call register to start and unregister to stop; both calls use
 * the same receiver instance.
 */
package com.teltario.quickmemo.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ScreenStateMonitor {

    /**
     * Read by the receiver on each broadcast; while it is null, broadcasts are ignored.
     */
    ScreenStateListener listener;
    private Context mContext;
    private ScreenStateReceiver screenReceiver;
    
    public ScreenStateMonitor(Context context) {
        this.mContext = context;
        this.screenReceiver = new ScreenStateReceiver(this);
    }

    public final void setScreenStateListener(ScreenStateListener screenStateListener) {
        this.listener = screenStateListener;
    }

    public final void register() {
        final IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Both actions are registered, though the receiver acts only on screen-off.
        this.mContext.registerReceiver(this.screenReceiver, screenIntentFilter);
    }

    public final void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and printed, so this can be called without a prior register.
        try {
            this.mContext.unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
