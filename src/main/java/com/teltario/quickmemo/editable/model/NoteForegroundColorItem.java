/*
 * Text span that paints its characters in one colour and keeps its own start and end offsets.
 * writeTo stores it as a run of records between an opening id 0x03050000 and a closing id
 * 0x0305FFFF, both written as empty byte arrays. readFrom reads the fields back until it meets the
 * closing record.
 */
package com.teltario.quickmemo.editable.model;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;

import java.io.IOException;

/**
 * Character span with a text colour, saved with the page.
 */
public final class NoteForegroundColorItem extends CharacterStyle implements TextRange, RecordWriteCallback {
    /**
     * ARGB value passed straight to the paint; it is 0 until set, which draws fully transparent.
     */
    private int color;
    private int mStart;
    private int mEnd;

    public NoteForegroundColorItem() {
    }

    public NoteForegroundColorItem(int color) {
        this.color = color;
    }

    public final int getForegroundColor() {
        return color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Replaces the paint colour, alpha included, for every character under the span.
        paint.setColor(color);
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
        // A colour span carries no text of its own.
        return null;
    }

    /**
     * Reads up to and including the item's end record.
     */
    public final void readFrom(RecordReader input) throws IOException {
        // Unknown ids, the opening record among them, are skipped. If the reader returns null
        // first, the loop ends with whatever fields were read so far.
        for (DataChunk chunk = input.read(); chunk != null; chunk = input.read()) {
            switch (chunk.getId()) {
                case 0x03050001:
                    mStart = chunk.getIntValue();
                    break;
                case 0x03050002:
                    mEnd = chunk.getIntValue();
                    break;
                case 0x03050003:
                    color = chunk.getIntValue();
                    break;
                case 0x0305FFFF:
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void writeTo(RecordWriter output) throws IOException {
        output.writeByteArray(0x03050000, null, 0, 0);
        output.writeIntField(0x03050001, mStart);
        output.writeIntField(0x03050002, mEnd);
        output.writeIntField(0x03050003, color);
        output.writeByteArray(0x0305FFFF, null, 0, 0);
    }
}
