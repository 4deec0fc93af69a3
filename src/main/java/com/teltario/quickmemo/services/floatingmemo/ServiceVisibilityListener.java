package com.teltario.quickmemo.services.floatingmemo;

import android.animation.Animator;
import android.view.View;

/**
 * Restores the full memo. A cancel swaps the views at once. On end it hides the minimized view,
 * moves the root to its stored position if it is active, optionally lines it up with the minimized
 * view, and only then shows the root.
 */
final class ServiceVisibilityListener implements Animator.AnimatorListener {
    final boolean alignWithMinimized;

    final FloatingMemoService service;

    ServiceVisibilityListener(FloatingMemoService service, boolean alignWithMinimized) {
        this.service = service;
        this.alignWithMinimized = alignWithMinimized;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (service.minimizedView != null && service.mRootView != null) {
            service.minimizedView.setVisibility(View.GONE);
            service.mRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (service.minimizedView != null && service.mRootView != null) {
            service.minimizedView.setVisibility(View.GONE);

            if (service.activeView == service.mRootView) {
                service.moveRootView(
                        service.rootLayoutParams.x,
                        service.rootLayoutParams.y
                );
            }
            if (alignWithMinimized) {
                service.alignRootViewWithMinimizedView();
            }

            service.mRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
