/*
 * Every touch dispatched to this bar first calls resetCursor on the NoteSelectionController and
 * then goes through normal RelativeLayout dispatch. setTouchListener must run before the first
 * touch, because the listener is used without a null check.
 */
package com.teltario.quickmemo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MemuButtonsBar extends RelativeLayout {
    private NoteSelectionController touchListener;

    public MemuButtonsBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        this.touchListener.resetCursor();
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void setTouchListener(NoteSelectionController listener) {
        this.touchListener = listener;
    }
}
