/*
 * Gives any paint the same pen setup; the round join and cap keep stroke corners and ends rounded,
 * and all other paint settings are left unchanged.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Paint;

/**
 * Sets up a pen: anti-aliased stroke with round join and cap, in the given colour and width.
 */
public final class PaintHelper {
    public static void setupPaint(Paint paint, int color, float width) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
