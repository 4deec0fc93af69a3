/*
 * Paints behind laid-out text, receiving the computed line height and four paddings.
 */
package com.teltario.quickmemo.core;

import android.graphics.Canvas;
import android.text.Layout;

public interface IDrawTextBackground {
	void drawBackground(Layout textLayout, Canvas canvas, int txtLineHeight, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);
}
