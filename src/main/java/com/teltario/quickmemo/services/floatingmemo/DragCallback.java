package com.teltario.quickmemo.services.floatingmemo;

/**
 * Receives drag progress. Each call carries the current position.
 */
public interface DragCallback {
    void onDragMove(DragPosition position);

    void onDragEnd(DragPosition position);

    void onDragCancel(DragPosition position);
}
