/*
 * Snapshots an EditText into a bitmap with TextBitmapBuilder. It uses the edit params' text size,
 * text color and line spacing, plus the editor's horizontal padding and link color. Lines wrap at
 * the editor's content width.
 */
package com.teltario.quickmemo.render;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.widget.EditText;

import com.teltario.quickmemo.ui.params.IEditParams;

public final class TextBitmapUtils {

  /**
   * The whole editable text is rendered, with a fixed top padding of 10 pixels and no bottom
   * padding.
   */
  public static Bitmap renderBitmap(EditText editText,
      IEditParams param, LayoutDecorator decorator, int startPos, int len) {
    Editable text = editText.getEditableText();
    TextBitmapBuilder builder = new TextBitmapBuilder(text);
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(param.getTextSize());
    paint.setColor(param.getForegroundColor());

    Bitmap bitmap = builder.setPadding(
          editText.getPaddingLeft(), 10,
          editText.getPaddingRight(), 0)
          .setLineSpacing(0, param.getLineSpacing())
          .setPaint(paint)
          .setHighlightColor(editText.getLinkTextColors().getDefaultColor())
          .setMaxWidth(editText.getWidth()
              - editText.getPaddingLeft()
              - editText.getPaddingRight())
          .setDecorator(decorator)
          .build();
    return bitmap;
  }

  /**
   * Pairs a ruled-line decorator with the params' background color.
   */
  public static LayoutDecorator createDecorator(Paint paint, IEditParams param) {
    return new RuledLineDecorator(paint, param.getBackgroundColor());
  }
}
