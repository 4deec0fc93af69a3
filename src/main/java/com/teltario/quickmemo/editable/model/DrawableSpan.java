/*
 * Draws a Drawable in place of a run of text. The drawable's right bound gives the span's width,
 * and the drawable sits either on the line bottom or just under the baseline.
 */
package com.teltario.quickmemo.editable.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class DrawableSpan extends ReplacementSpan {

    final protected int alignBottom;

    protected Drawable mDrawable;


    public DrawableSpan(Drawable drawable, int align) {
        mDrawable = drawable;
        alignBottom = align;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void onHeightChanged(int height) {

    }


    private boolean drawEnabled = true;
    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end, float x, final int top, final int y,
                     final int bottom, final Paint paint) {
        if (!drawEnabled) return;
        Drawable drawable = getDrawable();

        if (drawable != null) {
            canvas.save();

            // Align to the line bottom, or just below the baseline when alignBottom is set
            int transY = bottom;
            if (alignBottom != 0) {
                transY = y + 3;
            }
            // Subtracting bounds.bottom puts the drawable's bottom edge at transY. With bottom 40
            // and a bounds bottom of 30, the canvas is translated by 10. With alignBottom set and
            // baseline 32, it is translated by 5, so the drawable ends 3 pixels below the
            // baseline.
            transY -= drawable.getBounds().bottom;

            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {

        Drawable drawable = getDrawable();
        // Only the width is reported, and fm is left as passed in.
        return drawable == null ? 0 : drawable.getBounds().right;

    }
}
