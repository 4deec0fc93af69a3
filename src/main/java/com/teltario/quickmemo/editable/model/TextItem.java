/*
 * Holds a page's plain text as a range from mStart to mEnd. writeTo stores only the text, between
 * ids 0x03010000 and 0x0301FFFF. readFrom reads the text back and sets the end to its length,
 * leaving the start unchanged.
 */
package com.teltario.quickmemo.editable.model;

import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;

import java.io.IOException;

/**
 * The plain text of a page, always the first range of a segment.
 */
public final class TextItem implements TextRange, RecordWriteCallback {
    /**
     * Starts empty, so getText never returns null for an item made with the no-argument
     * constructor.
     */
    private String text = "";
    private int mStart;
    private int mEnd;

    public TextItem() {
    }

    public TextItem(String text) {
        this.text = text;
        // text must not be null here, because its length is taken; the start stays 0.
        mEnd = text.length();
    }

    @Override
    public void setStart(int start) {
        mStart = start;
    }

    @Override
    public void setEnd(int end) {
        mEnd = end;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Reads up to and including the item's end record.
     */
    public final void readFrom(RecordReader input) throws IOException {
        for (DataChunk chunk = input.read(); chunk != null; chunk = input.read()) {
            switch (chunk.getId()) {
                case 0x03010001: // text
                    text = chunk.getStringValue();
                    // Example: reading "hello" gives mEnd 5, whatever end was set before.
                    mEnd = text.length();
                    break;
                case 0x0301FFFF: // record end
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void writeTo(RecordWriter output) throws IOException {
        output.writeByteArray(0x03010000, null, 0, 0);
        output.writeStringField(0x03010001, text);
        output.writeByteArray(0x0301FFFF, null, 0, 0);
    }
}
