/*
 * Runnable that asks the editor for a new layout pass and then a redraw.
 */
package com.teltario.quickmemo.ui;

final class RelayoutRunnable implements Runnable {

    final NoteEditText editor;

    RelayoutRunnable(NoteEditText editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.requestLayout();
        editor.invalidate();
    }
}
