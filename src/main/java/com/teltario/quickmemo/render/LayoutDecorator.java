/*
 * Draws behind a text layout on a canvas, given the line height and the padding.
 */
package com.teltario.quickmemo.render;

import android.graphics.Canvas;
import android.text.Layout;

public interface LayoutDecorator {

  void decorate(Layout l, Canvas c, int lineHeight, int hPadding, int vPadding);
}
