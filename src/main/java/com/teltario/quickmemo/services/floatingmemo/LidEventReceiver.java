/*
 * Takes the service's active memo window off the screen and puts it back in response to a lid
 * broadcast. Closing removes an attached, visible window and records that in removedByLid. Opening
 * re-adds the window with the root or minimized params, depending on which view is active, and
 * clears the flag. Only windows of type TYPE_SYSTEM_ERROR are handled, and nothing runs without
 * overlay permission on Android M and later.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

final class LidEventReceiver extends BroadcastReceiver {
    final FloatingMemoService service;

    LidEventReceiver(FloatingMemoService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String action = intent != null ? intent.getAction() : null;

        // Other actions are ignored, as are events that arrive before the service has built both
        // layout params.
        if (action == null || !action.equals("android.asus.action.LID_EVENT") ||
                service.rootLayoutParams == null ||
                service.minimizedLayoutParams == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(service.getApplicationContext())) {
            // no overlay permission: ignore the lid event
            return;
        }

        // A missing extra reads as 1, the state that enables tracking and lets a removed window
        // back on screen.
        int lidState = intent.getIntExtra(
                "android.asus.extra.LID_STATE",
                1
        );

        service.trackingEnabled = lidState == 1;

        if (service.rootLayoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
            if (service.trackingEnabled) {
                if (service.activeView != null) {
                    if (service.removedByLid) {
                        // The active view decides which stored params it returns with: the root
                        // view gets rootLayoutParams, and any other view gets
                        // minimizedLayoutParams.
                        if (service.activeView == service.mRootView) {
                            service.addViewIfAllowed(
                                    service.activeView,
                                    windowManager,
                                    service.rootLayoutParams);
                        } else {
                            service.addViewIfAllowed(
                                    service.activeView,
                                    windowManager,
                                    service.minimizedLayoutParams);
                        }
                        service.removedByLid = false;
                    }
                }
            } else {
                if (service.activeView != null) {
                    // Only an attached, visible window is removed, so the flag is set only for a
                    // window this receiver actually took off the screen.
                    if (service.activeView.getParent() != null && service.activeView.getVisibility() == View.VISIBLE) {

                        FloatingMemoService.removeViewSafely(service.activeView, windowManager);
                        service.removedByLid = true;
                    }
                }
            }
        }
    }
}
