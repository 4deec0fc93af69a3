package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs on the timer thread and posts view changes to the service handler. A GONE view is shown
 * when tracking is on, and a visible one is hidden when tracking is off.
 */
public final class VisibilityTimerTask extends TimerTask {
    final FloatingMemoService service;

    public VisibilityTimerTask(FloatingMemoService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.isRunning()) {
            if (service.isTrackingEnabled() && service.activeView != null &&
                    service.activeView.getVisibility() == View.GONE) {
                service.handler.post(new ShowContainerTask(this));
            }

            if (!service.isTrackingEnabled() && service.activeView != null &&
                    service.activeView.getVisibility() == View.VISIBLE) {

                service.handler.post(new HideContainerTask(this));
            }
        }
    }
}
