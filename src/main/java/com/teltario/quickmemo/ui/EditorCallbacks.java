package com.teltario.quickmemo.ui;

/**
 * Space, enter and backspace presses, plus each text update.
 */
public interface EditorCallbacks {
    void insertSpace();

    void insertEnter();

    void insertBackSpace();

    void onTextUpdate(CharSequence text);
}
