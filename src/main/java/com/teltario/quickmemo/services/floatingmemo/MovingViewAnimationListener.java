/*
 * Animation listener bound to a MovingView. Its start, end and repeat callbacks do nothing, so
 * attaching it does not change the animation.
 */
package com.teltario.quickmemo.services.floatingmemo;

import android.view.animation.Animation;

final class MovingViewAnimationListener implements Animation.AnimationListener {

    final MovingView movingView;

    MovingViewAnimationListener(MovingView movingView) {
        this.movingView = movingView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
