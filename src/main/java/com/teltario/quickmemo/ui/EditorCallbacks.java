package com.teltario.quickmemo.ui;

/**
 * Start, end and cancel of an edit session, plus each text update.
 */
public interface EditorCallbacks {
    void onEditStart();

    void onEditEnd();

    void onEditCancel();

    void onTextUpdate(CharSequence text);
}
