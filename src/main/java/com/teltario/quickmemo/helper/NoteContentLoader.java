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
    /**
     * The first TextRange holds the plain text; every later range is laid over it as a span.
     */
    public static void loadNoteContent(NoteEditText noteEditText, NoteData noteData)
    {
        if(noteEditText == null || noteData == null)
            return;
        // The editor is cleared and recoloured first, so a note without content still leaves an
        // empty editor with the note's background.
        noteEditText.setText(null);
        noteEditText.getEditParams().setBackgroundColor((int)noteData.getBackgroundColor());
        if(noteData.getContent() == null)
            return;
        TextRange atextrange[] = noteData.getContent().toArray();
        if(atextrange.length == 0)
            return;
        String s = atextrange[0].getText();
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(s);
        // Ranges with a negative bound, or a start past the text, are dropped.
        for(int i = 1; i < atextrange.length; i++)
            if(atextrange[i].getStart() >= 0 && atextrange[i].getEnd() >= 0 && atextrange[i].getStart() <= spannablestringbuilder.length())
            {
                // An end past the text is clamped, e.g. end 12 on a 10-char text becomes 10; this
                // writes back into the note's own range.
                if(atextrange[i].getEnd() > spannablestringbuilder.length())
                    atextrange[i].setEnd(spannablestringbuilder.length());
                spannablestringbuilder.setSpan(atextrange[i], atextrange[i].getStart(), atextrange[i].getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        // Line heights are set before the text reaches the editor.
        applyLineSpacing(spannablestringbuilder, noteEditText);
        // The internal-update flag is held only while setTextContent runs.
        noteEditText.setInternalTextUpdate(true);
        noteEditText.setTextContent(spannablestringbuilder);
        noteEditText.setInternalTextUpdate(false);
        noteEditText.setSelection(0);
    }

    /**
     * Sets each hand-write span's line height from the editor's font scale.
     */
    private static void applyLineSpacing(Editable editable, NoteEditText noteEditText)
    {
        NoteHandWriteItem aspan[] = editable.getSpans(0, editable.length(), NoteHandWriteItem.class);
        int i = aspan.length;
        for(int k = 0; k < i;)
        {
            NoteHandWriteItem notehandwriteitem = aspan[k];
            if(notehandwriteitem instanceof PenStrokeItem)
            {
                int i1 = noteEditText.getFontScale();
                Paint paint1 = new Paint();
                paint1.setTextSize(i1);
                android.graphics.Paint.FontMetricsInt fontmetricsint1 = paint1.getFontMetricsInt();
                // Ascent is negative, so this is 0.85 of the descent plus the ascent height, e.g.
                // ascent -28 and descent 7 give 5.95 + 28 = 33.
                int j1 = (int)(fontmetricsint1.descent * 0.85F - fontmetricsint1.ascent);
                notehandwriteitem.setItemHeight(j1);
            } else
            {
                int l = noteEditText.getFontScale();
                Paint paint = new Paint();
                paint.setTextSize(l);
                android.graphics.Paint.FontMetricsInt fontmetricsint = paint.getFontMetricsInt();
                float f = noteEditText.getLineHeight();
                // Other items add 0.85 of the descent to the editor's line height, e.g. line
                // height 40 and descent 7 give 45.
                int k1 = (int)(fontmetricsint.descent * 0.85F + f);
                notehandwriteitem.setItemHeight(k1);
            }
            k++;
        }

    }
}
