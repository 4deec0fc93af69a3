/*
 * Passes span additions and removals on to a wrapped SpanWatcher. Span changes are passed on only
 * when the span is the selection start or end marker. With a null delegate every callback does
 * nothing. It also carries the WatcherMarker tag.
 */
package com.teltario.quickmemo.editable.model;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;

public final class SelectionWatcherWrapper
        implements SpanWatcher, WatcherMarker {
    private SpanWatcher delegate = null;

    public SelectionWatcherWrapper(SpanWatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onSpanAdded(Spannable spannable, Object what, int start, int end) {
        if (delegate != null) {
            delegate.onSpanAdded(spannable, what, start, end);
        }
    }

    @Override
    public final void onSpanChanged(Spannable spannable,
                                    Object what,
                                    int ostart,
                                    int oend,
                                    int nstart,
                                    int nend) {
        // The span is compared by identity against Selection's marker objects, so changes to any
        // other span never reach the delegate.
        if ((delegate != null) &&
                (what == Selection.SELECTION_END || what == Selection.SELECTION_START)) {
            delegate.onSpanChanged(spannable, what, ostart, oend, nstart, nend);
        }
    }

    @Override
    public final void onSpanRemoved(Spannable spannable, Object what, int start, int end) {
        if (delegate != null) {
            delegate.onSpanRemoved(spannable, what, start, end);
        }
    }
}
