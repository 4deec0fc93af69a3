/*
 * Relays touches on the right selection handle to the note's edit text and raises the controller's
 * rightHandleDragged flag on each event. The event is copied and mapped from the handle's
 * coordinates, through its parent's, into the edit text's scrolled and inverse-transformed
 * coordinates. It is then dispatched and recycled.
 */
package com.teltario.quickmemo.control;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

final class RightHandleTouchListener implements View.OnTouchListener {
	final NoteSelectionController selectionController;

	/*--------------------------------------------------------------------------
	 * Constructor
	 *--------------------------------------------------------------------------
	 */
    RightHandleTouchListener(NoteSelectionController noteselectioncontroller)
    {
    	selectionController = noteselectioncontroller;
    }
	
	/*--------------------------------------------------------------------------
	 * Forward touches on the right handle to the NoteEditText.
	 *--------------------------------------------------------------------------
	 */
	@Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Set on every action; it is cleared by updateHandlePositions or clearRightHandleDragged.
		selectionController.rightHandleDragged = true;
		MotionEvent event = MotionEvent.obtain(motionEvent);

		if(!selectionController.rightSelectionHandle.getMatrix().isIdentity())
			event.transform(selectionController.rightSelectionHandle.getMatrix());
		// Same mapping as for the left handle. A touch at (4, 8) on a handle at left 300, top 400
		// becomes (304, 408); with the edit text at left 0, top 50 and scrolled down 120, it
		// becomes (304, 478).
		event.offsetLocation(selectionController.rightSelectionHandle.getLeft() - selectionController.rightSelectionHandle.getScrollX(),
				selectionController.rightSelectionHandle.getTop() - selectionController.rightSelectionHandle.getScrollY());
		event.offsetLocation(selectionController.noteEditText.getScrollX() - selectionController.noteEditText.getLeft(),
				selectionController.noteEditText.getScrollY() - selectionController.noteEditText.getTop());
		if(!selectionController.noteEditText.getMatrix().isIdentity())
		{
			Matrix matrix = new Matrix();
			selectionController.noteEditText.getMatrix().invert(matrix);
			event.transform(matrix);
		}
		if(selectionController.noteEditText != null)
			selectionController.noteEditText.dispatchTouchEvent(event);
		event.recycle();

		// Returns true for every event, so the handle consumes each touch.
		return true;
		}
}
