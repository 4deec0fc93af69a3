/*
 * Closes the menu popup when a touch lands outside it. If that touch falls on the anchor view, the
 * owner is told to skip its next click.
 */
package com.teltario.quickmemo.control;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
    final MoreMenuControl owner;

    TouchDismissListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        boolean consumed = false;
        if (action == MotionEvent.ACTION_OUTSIDE) {
            owner.menuPopup.dismiss();
            View pinView = owner.anchorView.get();
            // Outside events are checked with raw screen coordinates, since the touch lies outside
            // this view. The anchor reference may yield null, in which case no skip is set.
            if (pinView != null && owner.isTouchInside(pinView, (int) event.getRawX(), (int) event.getRawY())) {
                // click happened in pin position
                owner.setSkipNextClick(true);
            }
            // Only outside touches are consumed; every other action returns false and goes on to
            // normal handling.
            consumed = true;
        }
        return consumed;
    }
}
