/*
 * Immutable tagged value. Each constructor picks the type code from the Java type of its payload,
 * and the payload is stored boxed as an Object. Readers switch on getId and then take the value
 * with the getter that fits: the numeric getters convert between number types, and the others cast
 * or return null.
 */
package com.teltario.quickmemo.editable.io;

/**
 * One typed value read by RecordReader: the record id, a type code and the payload.
 */
public final class DataChunk {
    /**
     * Scalar codes run from 1 to 6; array codes are 16 to 19 and 21, and 20 is a string.
     */
    public static final int TYPE_SHORT = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_BYTE = 6;
    public static final int TYPE_SHORT_ARRAY = 16;
    public static final int TYPE_INT_ARRAY = 17;
    public static final int TYPE_FLOAT_ARRAY = 18;
    public static final int TYPE_LONG_ARRAY = 19;
    public static final int TYPE_STRING = 20;
    public static final int TYPE_BYTE_ARRAY = 21;

    private final int id;
    private final int type;
    /**
     * A boxed scalar, an array or a String; arrays are stored as given, with no copy made.
     */
    private final Object value;

    private DataChunk(int id, int type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    /**
     * An int value with its own type code (8 and 9 for the two extra int tags, 22 for a skipped
     * payload whose tag is kept as the value).
     */
    public DataChunk(int id, int value, int type) {
        // The Object cast makes this call go to the private (id, type, value) constructor; without
        // it, the constructor would call itself. The parameter order differs here: value comes
        // before type.
        this(id, type, (Object) value);
    }

    public DataChunk(int id, byte[] value) {
        this(id, TYPE_BYTE_ARRAY, (Object) value);
    }

    public DataChunk(int id, byte value) {
        this(id, TYPE_BYTE, (Object) value);
    }

    public DataChunk(int id, boolean value) {
        this(id, TYPE_BOOLEAN, (Object) value);
    }

    public DataChunk(int id, short value) {
        this(id, TYPE_SHORT, (Object) value);
    }

    public DataChunk(int id, int value) {
        this(id, TYPE_INT, (Object) value);
    }

    public DataChunk(int id, float value) {
        this(id, TYPE_FLOAT, (Object) value);
    }

    public DataChunk(int id, long value) {
        this(id, TYPE_LONG, (Object) value);
    }

    public DataChunk(int id, short[] value) {
        this(id, TYPE_SHORT_ARRAY, (Object) value);
    }

    public DataChunk(int id, int[] value) {
        this(id, TYPE_INT_ARRAY, (Object) value);
    }

    public DataChunk(int id, float[] value) {
        this(id, TYPE_FLOAT_ARRAY, (Object) value);
    }

    public DataChunk(int id, long[] value) {
        this(id, TYPE_LONG_ARRAY, (Object) value);
    }

    public DataChunk(int id, String value) {
        this(id, TYPE_STRING, (Object) value);
    }

    public final int getId() {
        return id;
    }

    public final int getType() {
        return type;
    }

    public final int getIntValue() {
        // Works for any numeric payload, narrowing or truncating as Number does, so a float 2.9
        // gives 2. Boolean, String and array payloads are not Numbers, so the cast throws
        // ClassCastException.
        return ((Number) value).intValue();
    }

    public final short getShortValue() {
        // Narrows to 16 bits: an int 70000 gives 70000 - 65536 = 4464.
        return ((Number) value).shortValue();
    }

    public final long getLongValue() {
        return ((Number) value).longValue();
    }

    public final float getFloatValue() {
        return ((Number) value).floatValue();
    }

    public final String getStringValue() {
        // Throws ClassCastException unless the payload is a String; a null String payload gives
        // null.
        return (String) value;
    }

    /**
     * Null when the payload is not a short array.
     */
    public final short[] getShortArray() {
        return value instanceof short[] ? (short[]) value : null;
    }

    public final byte[] getByteArray() {
        return value instanceof byte[] ? (byte[]) value : null;
    }
}
