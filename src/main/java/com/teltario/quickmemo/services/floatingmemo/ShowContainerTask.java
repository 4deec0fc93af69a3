/*
 * Posted by VisibilityTimerTask to the service handler; there it makes the service's active view
 * VISIBLE, if one exists.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.view.View;

final class ShowContainerTask implements Runnable {
    final VisibilityTimerTask task;

    ShowContainerTask(VisibilityTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.service.activeView != null) {
            task.service.activeView.setVisibility(View.VISIBLE);
        }
    }
}
