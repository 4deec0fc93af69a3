package com.teltario.quickmemo.control;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class PenColorTouchInterceptor implements View.OnTouchListener {
    final PenColorControl penControl;

    PenColorTouchInterceptor(PenColorControl control) {
        this.penControl = control;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event but an outside touch returns false so the popup handles it normally.
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        this.penControl.mPopupWindow.dismiss();
        view = this.penControl.viewRef.get();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            // Converts the visible area to screen coordinates. For example, location (100,40) with
            // a visible size of 48x48 gives (100,40)-(148,88), which is compared against the raw
            // touch.
            rect = new Rect(location[0], location[1], location[0] + rect.width(), location[1] + rect.height());
            int rawX = (int) motionEvent.getRawX();
            int rawY = (int) motionEvent.getRawY();
            // A touch on the anchor view only closes the popup; the click that follows must not reopen it.
            if (rect.contains(rawX, rawY)) {
                this.penControl.suppressClick = true;
            }
        }
        // The outside event is consumed once the popup has been dismissed.
        return true;
    }
}
