/*
 * Receives the screen broadcasts that ScreenStateMonitor registers and calls the owner's listener
 * on screen-off; screen-on and any other action are ignored.
 */
package com.teltario.quickmemo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {

    private String          action  = null;
    final ScreenStateMonitor owner;
    
    ScreenStateReceiver(ScreenStateMonitor screenStateMonitor) {
        this.owner = screenStateMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The listener is read on each broadcast, so the owner can set or clear it at any time.
        if(this.owner.listener != null) {
            action = intent.getAction();
              
            // Calling equals on the constant tolerates a null action.
            if(!Intent.ACTION_SCREEN_ON.equals(action)) {
                if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                    owner.listener.onScreenOff();
                }
            }
        }
    }
}
