/*
 * Keeps edits as UndoEntry objects on a stack. undo pops the latest entry, cuts the inserted text
 * out of the live Editable, puts the old text back and remembers the cursor position after it.
 * Recording a new edit clears the redo stack.
 */
package com.teltario.quickmemo.editable.model;

import android.text.Editable;
import android.text.Spanned;

import java.util.Stack;

public final class UndoManager {
    private Stack<UndoEntry> undoStack = new Stack();
    private Stack<UndoEntry> redoStack = new Stack();

    private int cursorPosition = -1;

    public final void recordChange(Editable oldSpannable, Editable newSpannable, int start) {
        UndoEntry undoEntry = new UndoEntry(this, oldSpannable, newSpannable, start);
        undoStack.push(undoEntry);
        // A new edit makes any redo entries stale, so they are dropped.
        if (redoStack.size() != 0) redoStack.clear();
    }

    /**
     * Execute undo on an Editable. If there's no record in undoStack this method won't modify
     * the Editable.
     *
     * @param text the text to restore
     */
    public final void undo(Editable text) {
        if (undoStack.isEmpty()) return;

        UndoEntry undoEntry = undoStack.pop();
        int start = undoEntry.getStart();
        int oldLen = undoEntry.getNewText().length();
        Editable oldContent = undoEntry.getOldText();

        // The cursor lands after the restored text: start 6 and old text "world" give 11.
        cursorPosition = start + oldContent.length();

        // Removes exactly the new text's length: an edit of "hello world" at 6 from "world" to
        // "there" removes 6..11 before "world" goes back in.
        text.replace(start, start + oldLen, "");

        // When the old text has no OBJECT_REPLACEMENT character, each style span and foreground
        // color span is swapped for a fresh one with the same value and range, exclusive at both
        // ends. This changes the entry's stored text in place and leaves other span types as they
        // are.
        if (oldContent.toString().indexOf(TextSegment.OBJECT_REPLACEMENT) == -1) {
            for (TextRange tmp : oldContent.getSpans(0, oldContent.length(), TextRange.class)) {
                if (tmp instanceof NoteTextStyleItem) {
                    int s = ((NoteTextStyleItem) tmp).getStyle();
                    int spanStart = oldContent.getSpanStart(tmp);
                    int spanEnd = oldContent.getSpanEnd(tmp);
                    oldContent.removeSpan(tmp);
                    oldContent.setSpan(new NoteTextStyleItem(s), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (tmp instanceof NoteForegroundColorItem) {
                    int s = ((NoteForegroundColorItem) tmp).getForegroundColor();
                    int spanStart = oldContent.getSpanStart(tmp);
                    int spanEnd = oldContent.getSpanEnd(tmp);
                    oldContent.removeSpan(tmp);
                    oldContent.setSpan(new NoteForegroundColorItem(s), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        text.insert(start, oldContent);

    }


    /**
     * Get the cursor position after undo
     *
     * @return cursorPosition
     */
    public final int getCursorPosition() {
        return cursorPosition;
    }

    public final void clear() {
        if (undoStack.size() != 0) undoStack.clear();
        if (redoStack.size() != 0) redoStack.clear();
    }

    public final boolean isUndoEmpty() {
        return undoStack.isEmpty();
    }

    public final boolean isRedoEmpty() {
        return redoStack.isEmpty();
    }
}
