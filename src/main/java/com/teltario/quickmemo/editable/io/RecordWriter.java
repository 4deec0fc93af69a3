/*
 * Writes records in the layout RecordReader parses: an int id, an int tag, then the payload, all
 * big-endian through DataOutputStream. Scalar fields use fixed tags. Strings and short arrays OR
 * their payload byte count into a type tag whose high byte marks the kind, which limits that count
 * to 24 bits.
 */
package com.teltario.quickmemo.editable.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class RecordWriter {
    private DataOutputStream out = null;

    public RecordWriter(OutputStream dest) {
        this.out = new DataOutputStream(dest);
    }

    public final void writeFloatField(int id, float value) throws IOException {
        this.out.writeInt(id);
        this.out.writeInt(-2097151996);
        this.out.writeFloat(value);
    }

    public final void writeLongField(int id, long value) throws IOException {
        this.out.writeInt(id);
        this.out.writeInt(-2080374776);
        this.out.writeLong(value);
    }

    public final void writeStringField(int id, String value) throws IOException {
        // The size check uses the encoded byte length, because that is the count stored in the
        // tag.
        byte[] src = value.getBytes("utf8");
        if (src.length > 16777215) {
            throw new RuntimeException("Too large size " + value.length() + " to support.");
        } else {
            // For example, "abc" encodes to 3 bytes, so the tag is the string marker ORed with 3,
            // followed by those 3 bytes.
            int tag = -1627389952 | src.length;
            this.out.writeInt(id);
            this.out.writeInt(tag);
            this.out.write(src);
        }
    }

    public final void writeShortField(int id, short value) throws IOException {
        this.out.writeInt(id);
        this.out.writeInt(-2130706430);
        this.out.writeShort(value);
    }

    public final void writeByteArray(int id, byte[] buffer, int offset, int length) throws IOException {
    	this.out.writeInt(id);
        // Write 0 in array size
        this.out.writeInt(0);
    }

    public final void writeShortArray(int id, short[] src, int offset, int length) throws IOException {
        // The tag stores the byte count, two per short, so at most 8388607 shorts fit in 24 bits;
        // 3 shorts store 6.
        if (length << 1 > 16777215) {
            throw new RuntimeException("Too large size " + length + " to support.");
        } else {
            int tag = -1862270976 | length << 1;
            this.out.writeInt(id);
            this.out.writeInt(tag);
            int i = 0;
            while (i < length) {
                // Elements are read from src starting at offset, so src must hold at least offset
                // plus length elements.
                this.out.writeShort(src[i + offset]);
                ++i;
            }
        }
    }

    public final void writeIntField(int id, int value) throws IOException {
        this.out.writeInt(id);
        this.out.writeInt(-2113929212);
        this.out.writeInt(value);
    }
}
