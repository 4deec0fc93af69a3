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

        boolean flag1;
        flag1 = false;
        // After action 4 closes the popup, that touch is consumed. Every other action passes on to
        // the popup's own views.
        int keyCode = event.getAction();
        Log.i("getAction=", keyCode + "");
        // Touch outside the popup dismisses it
        if(keyCode == 4)
        {
            selectionController.dismissPopup();
            flag1 = true;
        }
        return flag1;
    	}
}
