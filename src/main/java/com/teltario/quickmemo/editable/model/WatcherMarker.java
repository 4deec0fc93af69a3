package com.teltario.quickmemo.editable.model;

/**
 * Marker interface for text and span watchers.
 */
public interface WatcherMarker {
}
