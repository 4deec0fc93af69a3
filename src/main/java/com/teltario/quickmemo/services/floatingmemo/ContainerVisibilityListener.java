/*
 * Swaps the floating memo to its minimized form around an animation by making the minimized view
 * visible and the root view GONE. The swap runs at start and again on end and cancel, so the final
 * state holds however the animation stops. Nothing happens unless both views exist, and repeats
 * are ignored.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.Animator;
import android.view.View;

final class ContainerVisibilityListener implements Animator.AnimatorListener {
    final FloatingMemoService service;

    ContainerVisibilityListener(FloatingMemoService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (service.minimizedView != null && service.mRootView != null) {
            service.minimizedView.setVisibility(View.VISIBLE);
            service.mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (service.minimizedView != null && service.mRootView != null) {
            service.minimizedView.setVisibility(View.VISIBLE);
            service.mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (service.minimizedView != null && service.mRootView != null) {
            service.minimizedView.setVisibility(View.VISIBLE);
            service.mRootView.setVisibility(View.GONE);
        }
    }
}
