/*
 * Callback that ScreenStateReceiver uses to report the screen turning off.
 */
package com.teltario.quickmemo.control;

public interface ScreenStateListener {
    
    /**
     * Called on each screen-off broadcast.
     */
    void onScreenOff();
}
