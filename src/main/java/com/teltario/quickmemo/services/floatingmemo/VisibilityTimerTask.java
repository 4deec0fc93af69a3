package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs on the timer thread and posts view changes to the service handler. While a memo is pinned,
 * a GONE view is shown when a home screen is on top, and a visible one is hidden otherwise.
 */
public final class VisibilityTimerTask extends TimerTask {
    final FloatingMemoService service;

    public VisibilityTimerTask(FloatingMemoService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.isPinning()) {
            if (service.isHomeOnTop() && service.activeView != null &&
                    service.activeView.getVisibility() == View.GONE) {
                service.handler.post(new ShowContainerTask(this));
            }

            if (!service.isHomeOnTop() && service.activeView != null &&
                    service.activeView.getVisibility() == View.VISIBLE) {

                service.handler.post(new HideContainerTask(this));
            }
        }
    }
}
