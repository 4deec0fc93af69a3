/*
 * Callback that writes its own data through a given RecordWriter.
 */
package com.teltario.quickmemo.editable.io;

import java.io.IOException;

public interface RecordWriteCallback {
    void writeTo(RecordWriter recordWriter) throws IOException;
}
