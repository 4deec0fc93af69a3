/*
 * Acts as both TextWatcher and SpanWatcher for a single delegate held as Object. Each callback is
 * forwarded only when the delegate implements that callback's interface. For a delegate of the
 * wrong type the cast throws, the exception is caught, its stack trace is printed and the call is
 * dropped, on every such callback. Span changes are further limited to the selection markers, and
 * a null delegate turns every callback into a no-op.
 */
package com.teltario.quickmemo.editable.model;

import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.TextWatcher;

public final class WatcherProxy implements SpanWatcher, TextWatcher, WatcherMarker {
    /**
     * Typed as Object so one proxy can wrap a TextWatcher, a SpanWatcher or an object implementing
     * both.
     */
    private Object delegate = null;

    public WatcherProxy(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void afterTextChanged(Editable name) {
        if (this.delegate != null) {
            TextWatcher watcher = null;
            // Only the cast is inside the try, so exceptions thrown by the delegate's own
            // afterTextChanged still reach the caller.
            try {
                watcher = (TextWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (watcher != null) {
                watcher.afterTextChanged(name);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.delegate != null) {
            TextWatcher watcher = null;
            try {
                watcher = (TextWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (watcher != null) {
                watcher.beforeTextChanged(s, start, count, after);
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.delegate != null) {
            TextWatcher watcher = null;
            try {
                watcher = (TextWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (watcher != null) {
                watcher.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    public final void onSpanAdded(Spannable spannable, Object what, int start, int end) {
        if (this.delegate != null) {
            SpanWatcher watcher = null;
            try {
                // A delegate that is only a TextWatcher fails this cast, so span additions,
                // changes and removals each print a stack trace and are skipped.
                watcher = (SpanWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (watcher != null) {
                watcher.onSpanAdded(spannable, what, start, end);
            }
        }
    }

    @Override
    public final void onSpanChanged(Spannable spannable,
                                    Object what,
                                    int ostart,
                                    int oend,
                                    int nstart,
                                    int nend) {
        if (this.delegate != null) {
            SpanWatcher watcher = null;
            try {
                watcher = (SpanWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            // Only moves of the selection start and end pass; other span changes are dropped even
            // for a valid SpanWatcher.
            if (watcher != null && (what == Selection.SELECTION_END || what == Selection.SELECTION_START)) {
                watcher.onSpanChanged(spannable, what, ostart, oend, nstart, nend);
            }
        }
    }

    @Override
    public final void onSpanRemoved(Spannable spannable, Object what, int start, int end) {
        if (this.delegate != null) {
            SpanWatcher watcher = null;
            try {
                watcher = (SpanWatcher) this.delegate;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (watcher != null) {
                watcher.onSpanRemoved(spannable, what, start, end);
            }
        }
    }

}
