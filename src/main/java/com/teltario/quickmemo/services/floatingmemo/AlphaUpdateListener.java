/*
 * Applies each frame of a MemoDragController alpha animation to the controller's two drag windows,
 * the bottom overlay strip and the remove icon, so fade-in and fade-out act on both together. For
 * each attached window it sets the view alpha and the window params alpha to the animated value,
 * then pushes the params through the controller's WindowManager.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.ValueAnimator;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoDragController controller;

    AlphaUpdateListener(MemoDragController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // A view with no parent is not in the window manager, and updateViewLayout on it would
        // throw, so detached windows are skipped.
        if (controller.overlayView != null && controller.overlayView.getParent() != null) {
            float value = (float) animation.getAnimatedValue();
            controller.overlayView.setAlpha(value);
            controller.overlayParams.alpha = value;

            controller.mWindowManager.updateViewLayout(controller.overlayView, controller.overlayParams);
            controller.overlayView.invalidate();
        }
        if (controller.removeIconView != null && controller.removeIconView.getParent() != null) {
            float value = (float) animation.getAnimatedValue();

            controller.removeIconView.setAlpha(value);
            controller.removeIconParams.alpha = value;

            controller.mWindowManager.updateViewLayout(controller.removeIconView, controller.removeIconParams);
            controller.removeIconView.invalidate();
        }
    }
}
