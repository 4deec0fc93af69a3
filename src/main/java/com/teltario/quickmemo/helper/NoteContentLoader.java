/*
 * Fills a NoteEditText from a NoteData. It sets the background color, builds the text from the
 * first content range, and attaches each later range as a span over that text. Handwriting spans
 * then get item heights from the editor's font scale. The text is set with the internal-update
 * flag raised only around that call, and the cursor goes to the start.
 */
package com.teltario.quickmemo.helper;

import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.ui.NoteEditText;

public final class NoteContentLoader
{
    public static void loadNoteContent(NoteEditText noteEditText, NoteData noteData)
    {
        if(noteEditText == null || noteData == null)
            return;
        // Old text is cleared first, so a note with null content or no ranges leaves the editor
        // empty but with the new background.
        noteEditText.setText(null);
        noteEditText.getEditParams().setBackgroundColor((int)noteData.getBackgroundColor());
        if(noteData.getContent() == null)
            return;
        TextRange ranges[] = noteData.getContent().toArray();
        if(ranges.length == 0)
            return;
        // Range 0 supplies the plain text; ranges 1 onward are attached as span objects over it.
        String text = ranges[0].getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for(int i = 1; i < ranges.length; i++)
            if(ranges[i].getStart() >= 0 && ranges[i].getEnd() >= 0 && ranges[i].getStart() <= builder.length())
            {
                // Ranges with a negative end, or a start past the text, are skipped. An end past
                // the text is clamped, and this changes the range object itself: with text length
                // 10, range 4..15 becomes 4..10.
                if(ranges[i].getEnd() > builder.length())
                    ranges[i].setEnd(builder.length());
                builder.setSpan(ranges[i], ranges[i].getStart(), ranges[i].getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        applyLineSpacing(builder, noteEditText);
        noteEditText.setInternalTextUpdate(true);
        noteEditText.setTextContent(builder);
        noteEditText.setInternalTextUpdate(false);
        noteEditText.setSelection(0);
    }

    private static void applyLineSpacing(Editable editable, NoteEditText noteEditText)
    {
        // Pen-stroke items use descent*0.85 minus ascent; other items use descent*0.85 plus the
        // editor's line height. With descent 8 and ascent -30, a pen stroke gets 6.8+30 = 36.8,
        // truncated to 36.
        NoteHandWriteItem items[] = editable.getSpans(0, editable.length(), NoteHandWriteItem.class);
        int count = items.length;
        for(int k = 0; k < count;)
        {
            NoteHandWriteItem item = items[k];
            if(item instanceof PenStrokeItem)
            {
                int fontScale = noteEditText.getFontScale();
                Paint paint = new Paint();
                paint.setTextSize(fontScale);
                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                int itemHeight = (int)(metrics.descent * 0.85F - metrics.ascent);
                item.setItemHeight(itemHeight);
            } else
            {
                int fontScale = noteEditText.getFontScale();
                Paint paint = new Paint();
                paint.setTextSize(fontScale);
                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                float lineHeight = noteEditText.getLineHeight();
                int itemHeight = (int)(metrics.descent * 0.85F + lineHeight);
                item.setItemHeight(itemHeight);
            }
            k++;
        }

    }
}
