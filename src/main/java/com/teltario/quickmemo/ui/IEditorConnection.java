/*
 * Declares the calls an input method makes to edit the note: three single key presses and the
 * insertion of a piece of text.
 */
package com.teltario.quickmemo.ui;

/**
 * The interface for IME send message to the editor
 */
public interface IEditorConnection {
    /**
     * The first three methods each stand for a single key press; insertNoteItem inserts text.
     */
    public void insertSpace();
    public void insertEnter();
    public void insertBackSpace();
    public void insertNoteItem(CharSequence text);
}
