/*
 * Actions a floating memo window accepts: click, hide, drag start and end, move, and show.
 */
package com.teltario.quickmemo.services.floatingmemo;

public interface FloatingMemoController {
    void onMemoClick();

    void onHide();

    void onDragStart();

    void onDragEnd();

    void moveTo(float dx, float dy);

    void show();
}
