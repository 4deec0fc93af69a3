/*
 * One recorded edit: the text that was replaced, the text that replaced it, and the offset of the
 * change. UndoManager.undo removes the new text's length at that offset and reinserts the old
 * text.
 */
package com.teltario.quickmemo.editable.model;

import android.text.Editable;

public final class UndoEntry {
    final UndoManager owner;

    private Editable oldText = null;
    private Editable newText = null;
    private int mStart = 0;

    public UndoEntry(final UndoManager mgr, Editable old, Editable now, int start) {
        owner = mgr;
        oldText = old;
        newText = now;
        mStart = start;
    }

    public final Editable getOldText() {
        return oldText;
    }

    public final Editable getNewText() {
        return newText;
    }

    public final int getStart() {
        return mStart;
    }
}
