/*
 * Posted by VisibilityTimerTask to the service handler; there it sets the service's active view to
 * GONE, if one exists.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

final class HideContainerTask implements Runnable {
    final VisibilityTimerTask task;

    HideContainerTask(VisibilityTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.service.activeView != null) {
            task.service.activeView.setVisibility(View.GONE);
        }
    }
}
