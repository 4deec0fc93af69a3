/*
 * Interface with no methods, used as a field type in RecordReader.
 */
package com.teltario.quickmemo.editable.io;

public interface Marker {
}
