/*
 * Renders editable text into a bitmap. The text is copied, links get a highlight color, a
 * DynamicLayout wraps it at maxWidth, and the bitmap is sized to the layout plus padding. An
 * optional LayoutDecorator draws the background first, then the layout is drawn on top inside the
 * padding. Setters return the builder for chaining and take effect only if called before build.
 */
package com.teltario.quickmemo.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

final class TextBitmapBuilder {
  protected Editable text;
  protected TextPaint mPaint;
  protected LayoutDecorator decorator;
  protected int mPaddingTop = 0;
  protected int mPaddingBottom = 0;
  protected int mPaddingLeft = 0;
  protected int mPaddingRight = 0;
  /**
   * Wrap width in pixels; setMaxWidth ignores values of 0 or less and keeps the previous width.
   */
  protected int maxWidth = 10000;
  protected float lineSpacingMultiplier = 1.0F;
  protected float lineSpacingExtra = 0.0F;
  protected int highlightColor = Color.BLUE;

  public TextBitmapBuilder(Editable text) {
    // Copying keeps the color spans that build adds out of the caller's text.
    this.text = new SpannableStringBuilder(text);
    mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  }

  public final TextBitmapBuilder setHighlightColor(int color) {
    this.highlightColor = color;
    return this;
  }

  public final TextBitmapBuilder setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth > 0 ? maxWidth : this.maxWidth;
    return this;
  }

  public final TextBitmapBuilder setPaint(Paint paint) {
    this.mPaint = new TextPaint(paint);
    return this;
  }

  public final TextBitmapBuilder setDecorator(LayoutDecorator decorator) {
    this.decorator = decorator;
    return this;
  }

  public final Bitmap build() {
    Bitmap bitmap = null;

    // When the paint already uses the highlight color, links would look the same, so no spans are
    // added.
    if (mPaint.getColor() != highlightColor) {
      URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);

      for (URLSpan link : links) {
        int start = text.getSpanStart(link);
        int end = text.getSpanEnd(link);
        text.setSpan(new ForegroundColorSpan(highlightColor),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    // For example, a layout 300 wide and 120 high with padding 16, 10, 16, 0 gives a 332 by 130
    // bitmap.
    Layout layout = new DynamicLayout(text, mPaint,
        maxWidth,
        Alignment.ALIGN_NORMAL,
        lineSpacingMultiplier,
        lineSpacingExtra,
        true);
    int height = layout.getHeight() + mPaddingTop + mPaddingBottom;
    int width = layout.getWidth() + mPaddingLeft + mPaddingRight;
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    if (decorator != null) {
      // The decorator's line step is font spacing times the multiplier plus the extra, rounded:
      // spacing 40 with multiplier 1.5 and extra 0 gives 60.
      int fontSpacing = mPaint.getFontMetricsInt(null);
      int lineHeight = Math.round(fontSpacing
          * lineSpacingMultiplier
          + lineSpacingExtra);
      decorator.decorate(layout, canvas,
          lineHeight, mPaddingLeft, mPaddingTop);
    }

    canvas.save();
    canvas.translate(mPaddingLeft, mPaddingTop);
    canvas.clipRect(0, 0, layout.getWidth(), layout.getHeight());
    layout.draw(canvas);
    canvas.restore();

    return bitmap;
  }

  public final TextBitmapBuilder setPadding(int left, int top, int right, int bottom) {
    this.mPaddingLeft = left;
    this.mPaddingTop = top;
    this.mPaddingRight = right;
    this.mPaddingBottom = bottom;
    return this;
  }

  /**
   * Takes extra first and multiplier second, the same order as TextView.setLineSpacing.
   */
  public final TextBitmapBuilder setLineSpacing(float add, float mult) {
    this.lineSpacingMultiplier = mult;

    this.lineSpacingExtra = add;

    return this;
  }
}
