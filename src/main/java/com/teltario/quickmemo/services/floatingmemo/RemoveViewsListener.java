/*
 * Listens to MemoDragController's fade-out. When the fade ends or is cancelled, it removes
 * whichever drag windows the controller still holds and nulls their fields, so a later removeViews
 * or drag start does not remove them twice. A cancel comes from the next drag start, which clears
 * these windows this way before creating new ones.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.Animator;

final class RemoveViewsListener implements Animator.AnimatorListener {
    final MemoDragController controller;

    RemoveViewsListener(MemoDragController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (controller.overlayView != null) {
            controller.mWindowManager.removeView(controller.overlayView);
        }
        if (controller.removeIconView != null) {
            controller.mWindowManager.removeView(controller.removeIconView);
        }

        controller.overlayView = null;
        controller.removeIconView = null;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (controller.overlayView != null) {
            controller.mWindowManager.removeView(controller.overlayView);
        }
        if (controller.removeIconView != null) {
            controller.mWindowManager.removeView(controller.removeIconView);
        }

        controller.overlayView = null;
        controller.removeIconView = null;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }
}
