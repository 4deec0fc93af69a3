/*
 * Touch interceptor for the color popup that dismisses it when a touch lands outside its window.
 */
package com.teltario.quickmemo.control;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {
    final MemoBackgroundColorControl control;

    OutsideTouchListener(MemoBackgroundColorControl control) {
        super();
        this.control = control;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            this.control.mPopupWindow.dismiss();
            View view = this.control.viewRef.get();
            // If that outside touch falls on the control's own button, the control is told to
            // suppress a click, since the same tap also reaches the button.
            if (view != null && this.control.isTouchInside(view, ((int) e.getRawX()), ((int) e.getRawY()))) {
                this.control.setSuppressClick(true);
            }

            // The outside event is consumed; any other action returns false and is handled
            // normally.
            return true;
        }

        return false;
    }
}
