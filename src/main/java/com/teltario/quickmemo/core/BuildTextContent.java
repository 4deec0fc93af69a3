/*
 * Renders an editable text into an ARGB bitmap. The fluent setters store padding, width, line
 * spacing, paint, link colour and an optional background painter. generateTextBitmap then colours
 * the link ranges and wraps the text in a DynamicLayout. It sizes a bitmap to that layout plus
 * padding, lets the painter draw first, and draws the text offset by the top-left padding.
 */
package com.teltario.quickmemo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

class BuildTextContent {
	protected IDrawTextBackground mDrawTextBackground;
	
	protected int mPaddingTop = 0;
	protected int mPaddingBottom = 0;
	protected int mPaddingLeft = 0;
	protected int mPaddingRight = 0;

	protected int mWantedWidth = 10000;
	protected float mLineMult = 1.0f;
	protected float mLineAdd = 0.0f;

	protected int mLinkColor = Color.BLUE;
	protected Editable mText;
	protected TextPaint mPaint;

	/**
	 * Works on a copy of the text, so the link colour spans added later never alter the caller's
	 * editable.
	 */
	public BuildTextContent(Editable text) {
		mText = new SpannableStringBuilder(text);

		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}

	public BuildTextContent setPaddingLeftRight(int px) {
		mPaddingLeft = mPaddingRight = px;

		return this;
	}

	public BuildTextContent setPaddingTopBottom(int px) {
		mPaddingTop = mPaddingBottom = px;

		return this;
	}

	public BuildTextContent setTextPaint(final Paint p) {
		mPaint = new TextPaint(p);

		return this;
	}

	public BuildTextContent setLinkColor(int color) {
		mLinkColor = color;

		return this;
	}

	public BuildTextContent setPadding(int left, int top, int right, int bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;

		return this;
	}

	/**
	 * Widths of zero or less are ignored and the previous width is kept, so a computed width of
	 * -48 leaves the 10000 default.
	 */
	public BuildTextContent setWantedWidth(int width) {
		mWantedWidth = (width > 0) ? width : mWantedWidth;

		return this;
	}

	public BuildTextContent setLineSpace(float add, float mult) {
		mLineAdd = add;
		mLineMult = mult;

		return this;
	}

	public BuildTextContent setDrawTextBackground(IDrawTextBackground dtb) {
		mDrawTextBackground = dtb;

		return this;
	}

	/**
	 * Spans are set before the layout is built so that it sees them. The background is drawn
	 * before the text so the text lands on top, and save/restore limit the translate and clip to
	 * the text pass.
	 */
	public final Bitmap generateTextBitmap() {
		changeLinkColor();
		Layout l = generateTextLayout();
		Bitmap bm = generateDrawBitmap(l);

		Canvas canvas = new Canvas(bm);

		drawBackground(l, canvas);

		canvas.save();
		canvas.translate(mPaddingLeft, mPaddingTop);
		canvas.clipRect(0, 0, l.getWidth(), l.getHeight());
		l.draw(canvas);
		canvas.restore();

		return bm;
	}

	protected void drawBackground(Layout textLayout, Canvas canvas) {
		if (mDrawTextBackground != null) {
			// The line height is the font's line spacing scaled the same way as the layout: 20 px
			// at mult 1.5 and add 0 gives 30.
			int txtLine = Math.round(mPaint.getFontMetricsInt(null) * mLineMult + mLineAdd);
			mDrawTextBackground.drawBackground(textLayout, canvas, txtLine, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		}
	}

	protected void changeLinkColor() {
		// Skipped when the text colour already equals the link colour; otherwise each URLSpan
		// range gets a foreground colour span of the same extent.
		if (mPaint.getColor() != mLinkColor) {
			URLSpan[] links = mText.getSpans(0, mText.length(), URLSpan.class);

			for (URLSpan url : links) {
				int start = mText.getSpanStart(url);
				int end = mText.getSpanEnd(url);
				mText.setSpan(new ForegroundColorSpan(mLinkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	protected Layout generateTextLayout() {

		return new DynamicLayout(mText, mPaint, mWantedWidth, Layout.Alignment.ALIGN_NORMAL, mLineMult, mLineAdd, true);
	}

	protected Bitmap generateDrawBitmap(Layout textLayout) {
		final int textHeight = textLayout.getHeight();
		final int bitmapHeight = textHeight + mPaddingTop + mPaddingBottom;

		final int textWidth = textLayout.getWidth();
		// The layout width equals the wanted width, so 672 plus 24 on each side gives a 720 px
		// wide bitmap.
		final int bitmapWidth = textWidth + mPaddingLeft + mPaddingRight;

		return Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
	}

}
