/*
 * Callbacks for the start, each move and the end of a drag, each passed a DragPosition.
 */
package com.teltario.quickmemo.services.floatingmemo;

public interface DragCallback {
    void onDragMove(DragPosition position);

    void onDragStart(DragPosition position);

    void onDragEnd(DragPosition position);
}
