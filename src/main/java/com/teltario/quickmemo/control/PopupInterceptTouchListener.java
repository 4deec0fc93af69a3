package com.teltario.quickmemo.control;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class PopupInterceptTouchListener implements View.OnTouchListener {
	final NoteSelectionController selectionController;

    PopupInterceptTouchListener(NoteSelectionController noteselectioncontroller) {
    	selectionController = noteselectioncontroller;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        boolean consumed;
        consumed = false;
        // After an outside touch closes the popup, that touch is consumed. Every other action passes
        // on to the popup's own views.
        int action = event.getAction();
        Log.i("getAction=", action + "");
        // Touch outside the popup dismisses it
        if(action == MotionEvent.ACTION_OUTSIDE)
        {
            selectionController.dismissPopup();
            consumed = true;
        }
        return consumed;
    	}
}
