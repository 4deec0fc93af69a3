/*
 * Applies style changes to a NoteEditText: text size, text colour and background colour.
 */
package com.teltario.quickmemo.ui;

final class EditorStyleApplier implements EditorStyleListener {

    final NoteEditText editor;

    EditorStyleApplier(NoteEditText editor) {
        this.editor = editor;
    }
    
    @Override
    public void onTextSizeChanged(float newSize) {
        editor.setTextSize(newSize);
    }
    
    @Override
    public void onBackgroundChanged(int newColor, int oldColor) {
        // Only a real background change marks the editor for relayout. The colour is set even when
        // it is unchanged.
        if (newColor != oldColor) {
            editor.setRelayoutPending(true);
        }

        editor.setBackgroundColor(newColor);
    }
    
    @Override
    public void onTextColorChanged(int newColor) {
        editor.setTextColor(newColor);
    }
}
