/*
 * Builds text bitmaps that match an EditText. The view's content, horizontal padding, link colour
 * and width are combined with the text size, colour and spacing from the edit params, and a line
 * background painter can be created to draw behind them.
 */
package com.teltario.quickmemo.core;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.EditText;

import com.teltario.quickmemo.ui.params.IEditParams;

public class TextCoreFactory {

	public static Bitmap createTextBitmapIncludePaddingLeftRight(EditText editView, IEditParams p, IDrawTextBackground dtb) {
		return createTextBitmapIncludePaddingLeftRight(editView, p, dtb, 0, 0);
	}

	/**
	 * The wanted width is the view width minus its horizontal padding, so the bitmap is as wide as
	 * the view. The params supply only the line multiplier, and the extra spacing is 0.
	 */
	public static Bitmap createTextBitmapIncludePaddingLeftRight(EditText editView, IEditParams p, IDrawTextBackground dtb, int top, int bottom) {

		BuildTextContent btc = new BuildTextContent(editView.getEditableText());

		TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		tp.setTextSize(p.getTextSize());
		tp.setColor(p.getForegroundColor());

		return btc.setPadding(editView.getPaddingLeft(), top, editView.getPaddingRight(), bottom).setLineSpace(0f, p.getLineSpacing())
				.setTextPaint(tp).setLinkColor(editView.getLinkTextColors().getDefaultColor())
				.setWantedWidth(editView.getWidth() - editView.getPaddingLeft() - editView.getPaddingRight()).setDrawTextBackground(dtb).generateTextBitmap();
	}

	public static IDrawTextBackground createLineBackground(Paint linePaint, IEditParams p) {
		return new DrawLineBackground(linePaint, p.getBackgroundColor());
	}
}
