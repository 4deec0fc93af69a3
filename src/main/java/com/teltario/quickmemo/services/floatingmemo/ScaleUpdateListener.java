/*
 * Drives the minimized memo window from a float animator. Each frame makes the minimized image
 * visible and uses the value as both its alpha and the window's alpha. It also scales the image by
 * the value around the pivot fixed at construction, then updates the window layout. Frames are
 * skipped while the view is not attached.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float pivotX;
    final float pivotY;

    final FloatingMemoService service;

    ScaleUpdateListener(FloatingMemoService service, float pivotX, float pivotY) {
        this.service = service;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (service.minimizedView != null && service.minimizedView.getParent() != null) {
            service.minimizedView.setVisibility(View.VISIBLE);

            float value = (float) animation.getAnimatedValue();
            Matrix matrix = new Matrix();
            service.minimizedView.setAlpha(value);
            service.minimizedLayoutParams.alpha = value;
            // Example: a value of 0.5 with pivot (40, 40) maps the image point (80, 80) to (60,
            // 60).
            matrix.setScale(value, value, pivotX, pivotY);
            service.minimizedView.setScaleType(ImageView.ScaleType.MATRIX);
            service.minimizedView.setImageMatrix(matrix);
            service.windowManager.updateViewLayout(service.minimizedView, service.minimizedLayoutParams);
            service.minimizedView.invalidate();
        }
    }
}
