/*
 * Gives a handwriting panel the editor's connection, font size, line height and a drawing paint.
 */
package com.teltario.quickmemo.ui;

import android.graphics.Paint;

/**
 * The interface of editor
 */
public interface IEditor {
    public IEditorConnection getEditorConnection();

    public float getNoteEditTextFontSize();

    public int getNoteEditTextLineHeight();

    public Paint getPaint();
}
