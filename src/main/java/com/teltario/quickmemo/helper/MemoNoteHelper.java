/*
 * Sets a note's file name, title and modified time from a memo file name, and tells whether a note
 * holds any text in its first range.
 */
package com.teltario.quickmemo.helper;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextRange;

public final class MemoNoteHelper {
	
	/**
	 * A null or empty name leaves the note untouched.
	 */
	public final static void applyFileName(NoteData data, String fileName)
	{
		if(fileName == null || fileName.isEmpty())
		{
			return;
		}
		data.setFileName(fileName);
        if(fileName == null || fileName.isEmpty())
        {
        	fileName = null;
        }
        else
        {
        	// Everything from the first .memo on is dropped: for 1234.memo the title becomes
        	// 1234.png and the modified time 1234.
        	int indexOfMemo = fileName.indexOf(".memo");
        	if(indexOfMemo >= 0)
        	{
        		fileName = fileName.substring(0, indexOfMemo);
        	}        	
        }         
        if(fileName == null || fileName.isEmpty())
        {
        	return;
        }
        data.setTitle(fileName + ".png");
        // A stem that is not a number keeps the old modified time; the parse error is swallowed.
        try {
            data.setModifiedTime(Long.parseLong(fileName));
		} catch (Exception e) {
		}			
	}
	
    public final static boolean isEmptyNote(NoteData note) {
        boolean isEmptyNote = true;

        if (note != null && note.getContent() != null) {
            // Only the first range's text counts; a null note, null content, no ranges or an empty
            // first text all count as empty.
            final TextRange[] ranges = note.getContent().toArray();
            if (ranges.length != 0) {
                if (ranges[0] != null) {
                    final String text = ranges[0].getText();
                    if (text != null && text.length() > 0) {
                        isEmptyNote = false;
                    }
                }
            }
        }

        return isEmptyNote;
    }
}
