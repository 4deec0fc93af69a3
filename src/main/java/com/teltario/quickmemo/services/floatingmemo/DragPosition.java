/*
 * Mutable holder for one drag point's X and Y. Its setters fill it, and DragCallback
 * implementations read it, as onDragMove does to move the window.
 */
package com.teltario.quickmemo.services.floatingmemo;

public final class DragPosition {
    private float positionX;
    private float positionY;

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionX(float x) {
        positionX = x;
    }

    public void setPositionY(float y) {
        positionY = y;
    }
}
