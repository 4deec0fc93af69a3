/*
 * Text span that applies a Typeface style to its characters and keeps its own start and end
 * offsets. Drawing and measuring go through the same method, so text is laid out at the widths it
 * is drawn at. writeTo stores start, end and style between ids 0x03040000 and 0x0304FFFF; readFrom
 * reads them back until the closing id and skips unknown ids.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;

import java.io.IOException;

/**
 * Character span with a Typeface style (normal, bold, italic), saved with the page.
 */
public final class NoteTextStyleItem extends MetricAffectingSpan implements TextRange, RecordWriteCallback {
    private int style;
    private int mStart;
    private int mEnd;

    public NoteTextStyleItem() {
    }

    public NoteTextStyleItem(int style) {
        this.style = style;
    }

    public final int getStyle() {
        return style;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // A null typeface on the paint gives a face of the default family.
        paint.setTypeface(Typeface.create(paint.getTypeface(), style));
        // Where the typeface has no such face, bold and italic are drawn by the paint itself.
        int missing = style & ~paint.getTypeface().getStyle();
        // Both flags are set on every call, so fake bold or skew left by an earlier span is
        // cleared when this style does not need it.
        paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
        paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? -0.25f : 0f);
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
        return null;
    }

    /**
     * Reads up to and including the item's end record.
     */
    public final void readFrom(RecordReader input) throws IOException {
        for (DataChunk chunk = input.read(); chunk != null; chunk = input.read()) {
            switch (chunk.getId()) {
                case 0x03040001:
                    mStart = chunk.getIntValue();
                    break;
                case 0x03040002:
                    mEnd = chunk.getIntValue();
                    break;
                case 0x03040003:
                    style = chunk.getIntValue();
                    break;
                case 0x0304FFFF:
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void writeTo(RecordWriter output) throws IOException {
        output.writeByteArray(0x03040000, null, 0, 0);
        output.writeIntField(0x03040001, mStart);
        output.writeIntField(0x03040002, mEnd);
        output.writeIntField(0x03040003, style);
        output.writeByteArray(0x0304FFFF, null, 0, 0);
    }
}
