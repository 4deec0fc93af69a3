/*
 * Relays touches on the left selection handle to the note's edit text, so the edit text processes
 * the drag itself. Each event is copied, mapped from the handle's coordinates into the edit text's
 * coordinates, dispatched and then recycled. The controller's leftHandleDragged flag is raised on
 * every event.
 */
package com.teltario.quickmemo.control;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

final class LeftHandleTouchListener implements View.OnTouchListener {
    final NoteSelectionController selectionController;

    /*--------------------------------------------------------------------------
     * Constructor
     *--------------------------------------------------------------------------
     */
    LeftHandleTouchListener(NoteSelectionController noteselectioncontroller) {
        selectionController = noteselectioncontroller;
    }

	/*--------------------------------------------------------------------------
	 * Forward touches on the left handle to the NoteEditText in its coordinates.
	 *--------------------------------------------------------------------------
	 */
	@Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = true;

        if (selectionController.noteEditText == null) {
        	// With no edit text the event is not consumed and the drag flag is left unchanged.
        	return false;
        }else{
            // Set on every action, including the final up; it is cleared by updateHandlePositions
            // or clearLeftHandleDragged.
            selectionController.leftHandleDragged = true;
            // Only the copy is changed and recycled, so the framework's event stays untouched.
            MotionEvent event = MotionEvent.obtain(motionEvent);

            if (!selectionController.leftSelectionHandle.getMatrix().isIdentity()) {
                event.transform(selectionController.leftSelectionHandle.getMatrix());
            }

            // The first offset turns handle-local points into the handle parent's coordinates, and
            // the second turns those into the edit text's local, scrolled coordinates. Example: a
            // touch at (10, 5) on a handle at left 100, top 200 becomes (110, 205). With the edit
            // text at left 20, top 50 and scrolled down 300, it becomes (90, 455).
            event.offsetLocation((-selectionController.leftSelectionHandle.getScrollX())
                    + selectionController.leftSelectionHandle.getLeft(),
                    (-selectionController.leftSelectionHandle.getScrollY())
                    + selectionController.leftSelectionHandle.getTop());
            event.offsetLocation((-selectionController.noteEditText.getLeft())
                    + selectionController.noteEditText.getScrollX(),
                    (-selectionController.noteEditText.getTop())
                    + selectionController.noteEditText.getScrollY());

            // The inverse undoes any rotation or scale on the edit text, mirroring the handle
            // matrix applied above.
            if (!selectionController.noteEditText.getMatrix().isIdentity()) {
                Matrix matrix = new Matrix();
                selectionController.noteEditText.getMatrix().invert(matrix);
                event.transform(matrix);
            }

            if (selectionController.noteEditText != null) {
            	selectionController.noteEditText.dispatchTouchEvent(event);
            }

            event.recycle();
        }

        // Always true on this path, so the handle consumes every event it forwards.
        return flag;
    }
}
