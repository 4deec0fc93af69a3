/*
 * Paints a ruled background for a text layout. It fills the canvas with the background color, then
 * draws horizontal lines one line height apart, starting at the first line's baseline and spanning
 * the first line's bounds.
 */
package com.teltario.quickmemo.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;

final class RuledLineDecorator implements LayoutDecorator {
  private int backgroundColor;
  private Paint linePaint;

  public RuledLineDecorator(Paint paint, int backgroundColor) {
    this.backgroundColor = backgroundColor;
    // Copying the paint means later changes to the caller's paint do not alter the lines.
    linePaint = new Paint(paint);
  }

  @Override
  public final void decorate(Layout layout, Canvas canvas,
      int lineHeight, int hPadding, int vPadding) {
    // With a step of 0 or less the baseline would never pass the height, so nothing is drawn.
    if (lineHeight <= 0) {
      return;
    }

    Rect lineRect = new Rect();
    layout.getLineBounds(0, lineRect);
    int firstBaseline = layout.getLineBaseline(0);

    canvas.drawColor(backgroundColor);

    canvas.save();
    // Lines are shifted by the padding and clipped to the layout. For example, height 100, first
    // baseline 20 and step 30 give lines at 20, 50 and 80.
    canvas.translate(hPadding, vPadding);
    Rect screen = new Rect(0, 0, layout.getWidth(), layout.getHeight());
    canvas.clipRect(screen);

    int baseline = firstBaseline;
    while (baseline < layout.getHeight()) {
      canvas.drawLine(lineRect.left, baseline, lineRect.right, baseline, linePaint);
      baseline += lineHeight;
    }

    canvas.restore();
  }
}
