/*
 * Draws ruled-paper lines behind a text Layout. The canvas is first filled with one colour, then a
 * horizontal rule is drawn at every line step, from the first baseline down to the layout's
 * height.
 */
package com.teltario.quickmemo.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;

class DrawLineBackground implements IDrawTextBackground {
	private Paint mLinePaint;
	private int mBackgroundColor;

	public DrawLineBackground(Paint linePaint, int backcol) {
		mBackgroundColor = backcol;
		// Copied, so later changes to the caller's paint do not change the rules.
		mLinePaint = new Paint(linePaint);
	}

	@Override
	public void drawBackground(Layout textLayout, Canvas canvas, int txtLineHeight, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom) {

		float txtLine = txtLineHeight;

		// A non-positive step would never advance linePos, so the loop would not end.
		if (txtLine <= 0) {
			return;
		}

		Rect tmpRect = new Rect();
		textLayout.getLineBounds(0, tmpRect);

		float linePos = textLayout.getLineBaseline(0);

		// Fills the whole bitmap, padding included, before the rules are drawn.
		canvas.drawColor(mBackgroundColor);

		// save and restore keep the padding shift and the clip from affecting the caller's later
		// drawing on this canvas.
		canvas.save();
		canvas.translate(paddingLeft, paddingTop);
		canvas.clipRect(new Rect(0, 0, textLayout.getWidth(), textLayout.getHeight()));

		// One rule per line, from the first baseline down every txtLine px. Width comes from the
		// first line's bounds.
		while (linePos < textLayout.getHeight()) {
			canvas.drawLine(tmpRect.left, linePos, tmpRect.right, linePos, mLinePaint);

			// With a first baseline at 30, a step of 40 and a layout 130 high, rules fall at 30,
			// 70 and 110.
			linePos += txtLine;
		}
		canvas.restore();
	}

}
