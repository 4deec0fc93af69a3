/*
 * Parses one tagged record per read() call from a binary stream: a big-endian int id, an int tag,
 * then a payload whose shape the tag selects. A positive tag is a byte-array length, zero is an
 * empty array, and fixed negative tags mark single scalars. Other negative tags carry an array
 * type in the high byte and the payload byte count in the low 24 bits. The tags match those
 * RecordWriter writes, so records written there can be read back here. Array sizes above
 * maxArrayLength are rejected, either by a marker chunk or by an exception.
 */
package com.teltario.quickmemo.editable.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class RecordReader {
    /**
     * Upper bound on the element count any array read may allocate, checked before the array is
     * created.
     */
    private int maxArrayLength;
    private InputStream mInputStream = null;
    private Marker pending = null;

    public RecordReader(InputStream source, int maxArrayLength) {
        this.mInputStream = source;
        this.maxArrayLength = maxArrayLength;
    }

    private DataChunk readRecord(InputStream source) throws IOException {
        DataChunk dataChunk = null;
        // A new wrapper on each call is fine because DataInputStream adds no buffering, so no
        // bytes are held back between records.
        DataInputStream ds = new DataInputStream(source);
        int id;
        try {
            // End of stream before an id returns null, which signals that no records remain. An
            // end of stream later in the record propagates as EOFException.
            id = ds.readInt();
        } catch (EOFException e) {
            return dataChunk;
        }
        int tag = ds.readInt();
        if (tag > 0) {
            // An oversized positive length is not read; the chunk carries the tag with code 22
            // instead of data.
            if (tag > this.maxArrayLength) {
                dataChunk = new DataChunk(id, tag, 22);
            } else {
                byte[] value = new byte[tag];
                ds.readFully(value);
                dataChunk = new DataChunk(id, value);
            }
        } else if (tag == 0) {
            // A zero tag yields an empty byte array, which matches what
            // RecordWriter.writeByteArray writes.
            dataChunk = new DataChunk(id, new byte[0]);
        } else if (-2046820351 == tag) {
            // Scalar tags are matched exactly; for example, the float tag here is the constant
            // writeFloatField writes.
            dataChunk = new DataChunk(id, ds.readByte());
        } else if (-2030043132 == tag) {
            dataChunk = new DataChunk(id, ds.readInt(), 8);
        } else if (-2063597567 == tag) {
            dataChunk = new DataChunk(id, ds.readBoolean());
        } else if (-2130706430 == tag) {
            dataChunk = new DataChunk(id, ds.readShort());
        } else if (-2013265916 == tag) {
            dataChunk = new DataChunk(id, ds.readInt(), 9);
        } else if (-2113929212 == tag) {
            dataChunk = new DataChunk(id, ds.readInt());
        } else if (-2097151996 == tag) {
            dataChunk = new DataChunk(id, ds.readFloat());
        } else if (-2080374776 == tag) {
            dataChunk = new DataChunk(id, ds.readLong());
        } else if (-1862270976 == (tag & -16777216)) {
            int size = (tag & 16777215) >> 1;
            // Unlike an oversized positive tag, an oversized typed array throws rather than
            // returning a chunk.
            if (size > this.maxArrayLength) {
                throw new UnsupportedOperationException("id " + id + " must be with array size <= " + this.maxArrayLength);
            } else {
                short[] value = new short[size];
                int i = 0;
                while (i < size) {
                    value[i] = ds.readShort();
                    i++;
                }
                dataChunk = new DataChunk(id, value);
            }
        } else if (-1845493760 == (tag & -16777216)) {
            // Ints are four bytes each, so a low field of 16 gives 16 >> 2 = 4 ints.
            int size = (tag & 16777215) >> 2;
            if (size > this.maxArrayLength) {
                throw new UnsupportedOperationException("id " + id + " must be with array size <= " + this.maxArrayLength);
            } else {
                int[] value = new int[size];
                int i = 0;
                while (i < size) {
                    value[i] = ds.readInt();
                    i++;
                }
                dataChunk = new DataChunk(id, value);
            }
        } else if (-1828716544 == (tag & -16777216)) {
            int size = (tag & 16777215) >> 2;
            if (size > this.maxArrayLength) {
                throw new UnsupportedOperationException("id " + id + " must be with array size <= " + this.maxArrayLength);
            } else {
                float[] value = new float[size];
                int i = 0;
                while (i < size) {
                    value[i] = ds.readFloat();
                    i++;
                }
                dataChunk = new DataChunk(id, value);
            }
        } else if (-1811939328 == (tag & -16777216)) {
            // Longs are eight bytes each, so the byte count is shifted right by 3.
            int size = (tag & 16777215) >> 3;
            if (size > this.maxArrayLength) {
                throw new UnsupportedOperationException("id " + id + " must be with array size <= " + this.maxArrayLength);
            } else {
                long[] value = new long[size];
                int i = 0;
                while (i < size) {
                    value[i] = ds.readLong();
                    i++;
                }
                dataChunk = new DataChunk(id, value);
            }
        } else if (-1627389952 == (tag & -16777216)) {
            // The low 24 bits are the UTF-8 byte count, not the character count, and no shift is
            // applied.
            int size = tag & 16777215;
            if (size > this.maxArrayLength) {
                throw new UnsupportedOperationException("id " + id + " must be with array size <= " + this.maxArrayLength);
            } else {
                byte[] value = new byte[size];
                ds.readFully(value);
                dataChunk = new DataChunk(id, new String(value, "utf8"));
            }
        } else {
            // Unrecognized tags give the same tag-and-22 chunk as an oversized positive length.
            dataChunk = new DataChunk(id, tag, 22);
        }
        return dataChunk;
    }

    /**
     * Each call consumes one record; callers loop until null is returned.
     */
    public final DataChunk read() throws IOException {
        return this.readRecord(this.mInputStream);
    }
}
