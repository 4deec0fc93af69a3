/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.teltario.quickmemo.editable.model;

public interface NoteChangeWatcher {
}
