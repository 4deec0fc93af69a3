/*
 * Closes the current selection popup on any touch delivered to its content view, and consumes that
 * touch; showPopup attaches it each time a popup is shown.
 */
package com.teltario.quickmemo.control;

import android.view.MotionEvent;
import android.view.View;

final class PopupDismissTouchListener implements View.OnTouchListener {
    final NoteSelectionController selectionController;

    PopupDismissTouchListener(NoteSelectionController noteselectioncontroller) {
    	selectionController = noteselectioncontroller;
    }

	@Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Read at touch time, so it closes whichever popup is current.
        selectionController.currentPopupWindow.setFocusable(false);
        selectionController.currentPopupWindow.dismiss();
        return true;
    }
}
