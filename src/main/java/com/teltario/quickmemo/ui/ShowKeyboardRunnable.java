/*
 * A Runnable that asks the editor's input panel to show the keyboard, reading the panel only when
 * it runs, so a panel set later is used.
 */
package com.teltario.quickmemo.ui;

/**
 * Shows the keyboard when run. Does nothing if no input panel is set.
 */
final class ShowKeyboardRunnable implements Runnable {

    final NoteEditText editor;

    ShowKeyboardRunnable(NoteEditText editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.inputPanel != null) {
            editor.inputPanel.showKeyboard();
        }
    }
}
