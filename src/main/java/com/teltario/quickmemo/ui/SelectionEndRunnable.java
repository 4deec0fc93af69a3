/*
 * Runnable that moves the editor's cursor to the end of its text; with empty text the cursor goes
 * to zero.
 */
package com.teltario.quickmemo.ui;

final class SelectionEndRunnable implements Runnable {

    final NoteEditText editor;

    SelectionEndRunnable(NoteEditText editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.setSelection(editor.getEditableText().length());
    }
}
