/*
 * Holds one note's background color, title, file name, text content and modification time as plain
 * fields that setters assign directly.
 */
package com.teltario.quickmemo.editable.model;

import com.teltario.quickmemo.control.MemoBackgroundColorControl;

public final class NoteData {

    /**
     * Starts as the yellow color from MemoBackgroundColorControl, so a note whose color is never
     * set still has one.
     */
    private long backgroundColor = MemoBackgroundColorControl.getColor(MemoBackgroundColorControl.BackgroundColorType.YELLOW);
    private String title;
    private String fileName;
    private TextSegment content;
    private long modifiedTime;

    public final void setContent(TextSegment content) {
        this.content = content;
    }

    public final void setBackgroundColor(long backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final long getBackgroundColor() {
        return backgroundColor;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getTitle() {
        return title;
    }

    public final TextSegment getContent() {
        return content;
    }
}
