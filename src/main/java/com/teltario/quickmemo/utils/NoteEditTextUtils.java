/*
 * Loads a stored page into a note editor and renders the editor's text area into a bitmap.
 * setNoteEditTextFromPage clears the editor and applies the page background. It then builds a
 * spannable text from the first item, attaches the remaining items as spans, sizes the handwriting
 * spans from the editor's font metrics, and loads the result. The first-load flag is raised only
 * around that load call.
 */
package com.teltario.quickmemo.utils;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.teltario.quickmemo.core.TextCoreFactory;
import com.teltario.quickmemo.editable.model.NoteHandWriteBaselineItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.NoteItem;
import com.teltario.quickmemo.editable.model.Page;
import com.teltario.quickmemo.ui.NoteEditText;
import com.teltario.quickmemo.ui.params.IEditParams;

public class NoteEditTextUtils {

  /**
   * Fraction of the font descent that is added when sizing handwriting spans.
   */
  public static final float FONT_DESCENT_RATIO = 0.85f;

  public static void setNoteEditTextFromPage(NoteEditText noteEditText, Page page) {
    if (noteEditText == null || page == null) {
      return;
    }
    // The editor is cleared and the background set before the early returns, so a page with no
    // items leaves an empty editor with the new background.
    noteEditText.setText(null);

    noteEditText.getEditParams().setBackgroundColor((int) (page.getPackBackGround()));
    if (page.getNoteItemArray() != null) {
      NoteItem[] noteItems = page.getNoteItemArray().getNoteItemArray();
      if (noteItems == null || noteItems.length == 0) {
        return;
      }
      // The first item supplies the whole text, and every later item becomes a span over it.
      String str = noteItems[0].getText();
      Editable e = new SpannableStringBuilder(str);

      for (int i = 1; i < noteItems.length; i++) {

        // Items with a negative bound or a start past the text are skipped. An end past the text
        // is clamped on the page's own item, so 12 on a 10-character text becomes 10.
        if (noteItems[i].getStart() >= 0 && noteItems[i].getEnd() >= 0
            && noteItems[i].getStart() <= e.length()) {
          if (noteItems[i].getEnd()>e.length()){
            noteItems[i].setEnd(e.length());
          }
          e.setSpan(noteItems[i], noteItems[i].getStart(), noteItems[i].getEnd(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }

      setFontSize(e, noteEditText);

      noteEditText.setIsFirstTimeLoad(true);
      noteEditText.load(e);
      noteEditText.setIsFirstTimeLoad(false);
      noteEditText.setSelection(0);
    }
  }

  private static void setFontSize(Editable e, NoteEditText noteEditText) {
    NoteHandWriteItem[] handwriteitems = e.getSpans(0, e.length(), NoteHandWriteItem.class);
    for (NoteHandWriteItem handwriteitem : handwriteitems) {
      // Baseline items get ascent plus scaled descent; other handwriting items get a full line
      // height plus scaled descent.
      if (handwriteitem instanceof NoteHandWriteBaselineItem) {

        handwriteitem.setFontHeight(getImageSpanHeight(noteEditText));
      } else {
        handwriteitem.setFontHeight(getFullImageSpanHeight(noteEditText));
      }
    }
  }

  private static int getImageSpanHeight(NoteEditText noteEditText) {
    Paint p = new Paint();
    p.setTextSize(noteEditText.getFontSize());
    Paint.FontMetricsInt fm = p.getFontMetricsInt();
    // Example: ascent -30 and descent 8 give 8 * 0.85 + 30 = 36.8, which truncates to 36.
    return (int) (fm.descent * FONT_DESCENT_RATIO - fm.ascent);
  }

  private static int getFullImageSpanHeight(NoteEditText noteEditText) {
    Paint p = new Paint();
    p.setTextSize(noteEditText.getFontSize());
    Paint.FontMetricsInt fm = p.getFontMetricsInt();
    return (int) (getNoteEditTextLineHeight(noteEditText) + fm.descent * FONT_DESCENT_RATIO);
  }

  private static int getNoteEditTextLineHeight(NoteEditText noteEditText) {
    return noteEditText.getLineHeight();

  }

  public static Bitmap getBitmap(NoteEditText noteEditText) {
    int w = noteEditText.getWidth();
    int h =
        noteEditText.getHeight() - noteEditText.getPaddingTop() - noteEditText.getPaddingBottom();
    // The result is null before layout, or when the vertical padding takes up the whole height.
    if (w <= 0 || h <= 0) {
      return null;
    }
    Bitmap background = null;
    IEditParams params = noteEditText.getEditParams();
    Paint linePaint = noteEditText.getLinePaint();
    background = TextCoreFactory.createTextBitmapIncludePaddingLeftRight(noteEditText, params,
        TextCoreFactory.createLineBackground(linePaint, params), 10, 0);

    return background;
  }

}
