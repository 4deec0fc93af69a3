/*
 * Handles the five popup buttons: it closes the current popup, then calls the controller's
 * matching copy, paste, cut, delete or select-all method.
 */
package com.teltario.quickmemo.control;

import android.view.View;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;

final class PopupMenuClickListener implements View.OnClickListener {
    final NoteSelectionController selectionController;

    PopupMenuClickListener(NoteSelectionController noteselectioncontroller) {
    	selectionController = noteselectioncontroller;
    }
    
	@Override
    public final void onClick(View view) {
        // Closed first, so the action runs with no popup showing; an unknown id only closes the
        // popup.
        selectionController.currentPopupWindow.dismiss();
        switch (view.getId()) {
        case R.id.note_popup_copy:
            selectionController.copySelection();
            break;

        case R.id.note_popup_paste:
        	// Set before pasting and cleared by pasteFromClipboard when it finishes.
        	QuickMemoUtils.pasteInProgress = true;
            selectionController.pasteFromClipboard();
            break;

        case R.id.note_popup_cut:
            selectionController.cutSelection();
            break;

        case R.id.note_popup_delete:
            selectionController.deleteSelection();
            break;

        case R.id.note_popup_select:
            selectionController.selectAll();
            break;
        }
    }
}
