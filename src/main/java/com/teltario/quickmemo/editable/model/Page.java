/*
 * Holds one note's state as plain fields: its item array, file name, thumbnail file name,
 * background color and creation time. Each setter stores the value or reference as given and each
 * getter returns it unchanged, with no validation or copying, so the caller keeps ownership of the
 * NoteItemArray it passes in.
 */
package com.teltario.quickmemo.editable.model;

import com.teltario.quickmemo.control.MemoBackgroundColorControl;

/**
 * <pre>
 *     A Page is the abstraction of a note's content.
 * </pre>
 */
public class Page {

    public static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE;

    private NoteItemArray mNoteItemArray;
    private String mFileName;
    private String mThumbFileName;

    /**
     * Starts as the color the background control returns for the yellow type, so a page whose
     * setBackGround is never called keeps that value.
     */
    private long mBackgroundColor = MemoBackgroundColorControl.getColorFromeType(MemoBackgroundColorControl.BackgroundColorType.YELLOW);
    private long mCreatedTime;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }


    public NoteItemArray getNoteItemArray() {
        return mNoteItemArray;
    }

    public void setNoteItemArray(NoteItemArray noteItemArray) {
        mNoteItemArray = noteItemArray;
    }

    public long getPackBackGround() {
        return mBackgroundColor;
    }

    public void setBackGround(long packBackGround) {
        mBackgroundColor = packBackGround;
    }

    public String getThumbFileName() {
        return mThumbFileName;
    }

    public void setThumbFileName(String thumbFileName) {
        this.mThumbFileName = thumbFileName;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long createdTime) {
        this.mCreatedTime = createdTime;
    }
}
