/*
 * Receives changes to text size, background colour and text colour.
 */
package com.teltario.quickmemo.ui;

public interface EditorStyleListener {
    void onTextSizeChanged(float newSize);

    void onBackgroundChanged(int newColor, int oldColor);

    void onTextColorChanged(int newColor);
}
