package com.teltario.quickmemo.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;

/**
 * Keeps one page of text within the editor height. It records each change for the text model,
 * extends style and color spans over inserted text, and signals overflow. The callbacks run before,
 * on, then after, and the fields carry state between them.
 */
public final class PageTextWatcher implements TextWatcher {
    final NoteEditText editor;
    /**
     * Start of the last edit. editor.changeEnd holds its end after the insert, so typing "ab" at
     * offset 5 gives changeStart 5 and changeEnd 7.
     */
    private int changeStart;
    private int scrollRangeBefore;
    private int lastOverflowPosition;
    private int scrollRange;
    private Editable beforeText;
    private Editable changedText;

    public PageTextWatcher(NoteEditText editText) {
        editor = editText;
        changeStart = 0;
        beforeText = null;
        changedText = null;
        scrollRangeBefore = 0;
        scrollRange = 0;
        lastOverflowPosition = 0;
    }

    /**
     * Deletes trailing line breaks after the cursor when they can absorb the overflow of lineMoved
     * lines. It returns true if text was removed, and the caller then skips the page-full notice.
     */
    private boolean trimTrailingLines(int lineMoved) {
        String tmp = editor.getText().toString();
        int stop = tmp.length();
        int count = 0;
        int[] space = new int[tmp.length()];
        // Walk back over the trailing spaces and line breaks behind the cursor
        for (int i = tmp.length() - 1; i >= 0; i--) {
            // Stops at the first character that is neither a space nor a break, or once the cursor
            // is reached. Text before the selection end is therefore never deleted.
            if ((!tmp.substring(i, i + 1).equals("\n") && !tmp.substring(i, i + 1).equals(" "))
                    || i < editor.getSelectionEnd()) {
                stop = i + 1;
                break;
            }
            // Positions of the trailing breaks, taken from the end backwards, so space[0] is the
            // last one.
            if (tmp.substring(i, i + 1).equals("\n")) {
                space[count] = i;
                count++;
            }
        }
        // If stop equals the length, there is no trailing run to remove.
        if (stop != tmp.length()) {
            String newIndex = new String(tmp.substring(stop));
            int index = -1;
            int numOfSpace = 0;
            while (true) {
                // count the line breaks
                newIndex = newIndex.toString();
                index++;
                index = newIndex.indexOf("\n", index);
                if (index == -1) {
                    break;
                }
                numOfSpace++;
            }
            // The three tests reduce to lineMoved <= numOfSpace. Example: "abc\n\n\n" with the
            // cursor at 3 and lineMoved 2 gives space [5,4,3] and deletes from 4, leaving "abc\n".
            if ((lineMoved - numOfSpace) <= 1 && (lineMoved - numOfSpace) != 1 && (lineMoved - numOfSpace) <= 0) {
                editor.getText().delete(space[lineMoved - 1], editor.getText().length());
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Needs a layout. Refreshes padding and records the change for the text model. When content
     * grew past the page, it either trims trailing breaks or notifies the page-full listener.
     */
    final void checkPageOverflow(Editable editable) {
        editor.mPaddingTop = editor.getLayout() == null ? editor.mPaddingTop : editor.getLayout().getTopPadding();
        editor.mPaddingBottom = editor.getLayout() == null ? editor.mPaddingBottom : editor.getLayout().getBottomPadding();
        // Text height corrected by layout padding. It is compared with the value taken in
        // beforeTextChanged.
        scrollRange = editor.computeVerticalScrollRange() + editor.mPaddingTop - editor.mPaddingBottom;
        // Edits made while spansPending or selectionRestored is set are not recorded.
        if (!editor.spansPending && !editor.selectionRestored) {
            SpannableStringBuilder afterText = new SpannableStringBuilder(editable.subSequence(changeStart, editor.changeEnd));
            if (!beforeText.toString().equals(afterText.toString())) {
                editor.textModel.recordChange(beforeText, afterText, changeStart);
            }
        }
        // Only growth counts, so deletions and same-height edits never raise page full.
        if (!editor.selectionRestored && !editor.spansPending && scrollRange > scrollRangeBefore) {
            if (!editor.updatingText && changedText.length() != 0) {
                if (scrollRange > editor.mContentHeight && editor.getLineCount() > 1) {
                    int lineMoved = scrollRange - editor.mContentHeight;
                    // Overflow in pixels rounded up to whole lines. With 40 px lines, 10 px over
                    // gives 1 line and 41 px over gives 2.
                    int line = (lineMoved + editor.getLineHeight() - 1) / editor.getLineHeight();
                    if (!trimTrailingLines(line)) {
                        // Notifies only when the edit ends past the previous overflow point, or
                        // when pasteInProgress is set. Repeated edits at one spot then show a single
                        // notice.
                        if (lastOverflowPosition < editor.changeEnd || QuickMemoUtils.pasteInProgress) {
                            if (editor.editorListener != null) {
                                PageFullListener listener = editor.editorListener.get();
                                if (listener != null) {
                                    listener.onPageFull();
                                }
                            }
                        }
                        lastOverflowPosition = editor.changeEnd;
                        editor.restoreSpans();
                    }
                }
            }
        } else if (!editor.spansPending && scrollRange <= scrollRangeBefore) {
            // The content did not grow, so the next overflow is reported wherever it happens.
            lastOverflowPosition = 0;
        }
        if (editor.spansPending) {
            editor.spansPending = false;
        }
        if (!editor.updatingText) {
            // Skipped while updatingText is set.
            editor.setRelayoutPending(true);
        }
        if (editor.selectionController != null) {
            // Selection handles are hidden after every checked change.
            editor.selectionController.setHandlesVisible(false);
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {

        if (editor.layoutDone) {
            // Spans change only for non-empty inserts made while needsRelayout is set and
            // updatingText is not.
            if (editor.needsRelayout && !editor.updatingText && changedText.length() > 0) {
                if (!editor.spansPending) {
                    int textStyle = editor.editParams.getTextStyle();
                    int textColor = editor.editParams.getForegroundColor();
                    // 1. reorder NoteTextStyleItem's start and end
                    boolean hadStyleSet = false;

                    {
                        NoteTextStyleItem[] texts = editable.getSpans(0, editable.length(), NoteTextStyleItem.class);

                        int style = editor.editParams.getTextStyle();

                        // The loop ends at the first span that is extended, kept or split. A
                        // touching span of another style is passed over.
                        for (NoteTextStyleItem span : texts) {
                            int start = editable.getSpanStart(span);
                            int end = editable.getSpanEnd(span);

                            // A span lying within the inserted text came with it (a paste from the
                            // note): the insert keeps its own style.
                            if (changeStart <= start && end <= editor.changeEnd) {
                                hadStyleSet = true;
                                break;
                            }

                            // Example: inserting 3 chars at 10 gives changeStart 10 and changeEnd
                            // 13, and a same-style span at [13,20) becomes [10,20).
                            if (editor.changeEnd == start) {
                                // The span starts right after the insertion: stretch it back over the inserted text.
                                if (style == span.getStyle()) {
                                    editable.removeSpan(span);
                                    editable.setSpan(new NoteTextStyleItem(style), changeStart, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    hadStyleSet = true;
                                    break;
                                }
                            } else if (end == changeStart) {
                                // The span ends right before the insertion: stretch it over the inserted text.
                                if (style == span.getStyle()) {
                                    editable.removeSpan(span);
                                    editable.setSpan(new NoteTextStyleItem(style), start, editor.changeEnd,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    hadStyleSet = true;
                                    break;
                                }
                            } else if (start < changeStart && changeStart < end) {
                                // The insertion lies inside the span: keep it if the style matches,
                                // otherwise split it around the inserted text.
                                if (style == span.getStyle()) {
                                    // An enclosing span of the same style already covers the
                                    // insert, so no new span is added.
                                    hadStyleSet = true;
                                } else {
                                    // Example: a span [5,20) of another style around an insert at
                                    // [10,13) becomes [5,10) and [13,20). The insert gets the
                                    // current style below.
                                    editable.removeSpan(span);
                                    editable.setSpan(new NoteTextStyleItem(span.getStyle()),
                                            start, changeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editable.setSpan(new NoteTextStyleItem(span.getStyle()),
                                            editor.changeEnd, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                break;
                            }
                        }
                    }

                    // 2. reorder NoteForegroundColorItem's start and end
                    boolean hadTextColorSet = false;

                    {
                        NoteForegroundColorItem[] texts = editable.getSpans(0, editable.length(), NoteForegroundColorItem.class);

                        int color = editor.editParams.getForegroundColor();

                        for (NoteForegroundColorItem span : texts) {
                            int start = editable.getSpanStart(span);
                            int end = editable.getSpanEnd(span);

                            // Likewise pasted text keeps its own colour.
                            if (changeStart <= start && end <= editor.changeEnd) {
                                hadTextColorSet = true;
                                break;
                            }

                            if (editor.changeEnd == start) {
                                // The span starts right after the insertion: stretch it back over the inserted text.
                                if (color == span.getForegroundColor()) {
                                    editable.removeSpan(span);
                                    editable.setSpan(new NoteForegroundColorItem(color), changeStart, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    hadTextColorSet = true;
                                    break;
                                }
                            } else if (end == changeStart) {
                                // The span ends right before the insertion: stretch it over the inserted text.
                                if (color == span.getForegroundColor()) {
                                    editable.removeSpan(span);
                                    editable.setSpan(new NoteForegroundColorItem(color), start, editor.changeEnd,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    hadTextColorSet = true;
                                    break;
                                }
                            } else if (start <= changeStart && changeStart < end) {
                                if (color == span.getForegroundColor()) {
                                    hadTextColorSet = true;
                                    break;
                                } else {
                                    editable.removeSpan(span);

                                    if (start < changeStart) {
                                        editable.setSpan(new NoteForegroundColorItem(span.getForegroundColor()),
                                                start, changeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }

                                    if (editor.changeEnd < end) {
                                        editable.setSpan(new NoteForegroundColorItem(span.getForegroundColor()),
                                                editor.changeEnd, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    // No span was extended or kept, so the insert gets its own span with the
                    // current value.
                    if (!hadStyleSet) {
                        editable.setSpan(new NoteTextStyleItem(textStyle), changeStart,
                                editor.changeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (!hadTextColorSet) {
                        editable.setSpan(new NoteForegroundColorItem(textColor), changeStart,
                                editor.changeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // When a color span was reused, links are repainted with the link color
                        // unless it equals the current text color.
                        int color = editor.editParams.getForegroundColor();
                        int linkColor = editor.getLinkTextColors().getDefaultColor();

                        if (color != linkColor) {
                            URLSpan[] texts = editable.getSpans(0, editable.length(), URLSpan.class);

                            for (URLSpan span : texts) {
                                int start = editable.getSpanStart(span);
                                int end = editable.getSpanEnd(span);

                                editable.setSpan(new ForegroundColorSpan(linkColor), start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
                // Without a layout the height is unknown, so the check is posted to this thread's
                // Handler to run later.
                if (editor.getLayout() == null) {
                    new Handler().post(new CheckOverflowRunnable(this, editable));
                } else {
                    checkPageOverflow(editable);
                }
            } else {
                if (editor.getLayout() == null) {
                    new Handler().post(new CheckOverflowRunnable(this, editable));
                } else {
                    checkPageOverflow(editable);
                }
            }
        }
    }

    @Override
    public synchronized void beforeTextChanged(CharSequence s, int start, int count,
                                               int after) {
        if (editor.layoutDone) {
            if (!editor.spansPending && !editor.selectionRestored) {
                // Snapshot of the text about to be replaced and of the height before the edit.
                // Both are compared in checkPageOverflow.
                beforeText = new SpannableStringBuilder(s.subSequence(start, start + count));
                scrollRangeBefore = editor.computeVerticalScrollRange()
                        + (editor.getLayout() == null ? editor.mPaddingTop : editor.getLayout().getTopPadding())
                        - (editor.getLayout() == null ? editor.mPaddingBottom : editor.getLayout().getBottomPadding());
            }
        }
    }

    @Override
    public synchronized void onTextChanged(CharSequence s, int start, int before,
                                           int count) {
        if (editor.layoutDone) {
            // replacedEnd is the end of the replaced range before the edit, and changeEnd the end of
            // the new text after it.
            editor.replacedEnd = start + before;
            editor.changeEnd = start + count;
            if (!editor.spansPending && !editor.selectionRestored) {
                changedText = new SpannableStringBuilder(s.subSequence(start, start + count));
                changeStart = start;
            }

        }
    }
}
