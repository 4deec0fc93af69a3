/*
 * Delayed call to the watcher's checkPageOverflow on a given editable. PageTextWatcher posts it
 * when the editor has no layout yet.
 */
package com.teltario.quickmemo.ui;

import android.text.Editable;

final class CheckOverflowRunnable implements Runnable {
    final PageTextWatcher watcher;
    final Editable editable;

    CheckOverflowRunnable(PageTextWatcher watcher, Editable editable) {
        this.watcher = watcher;
        this.editable = editable;
    }

    @Override
    public void run() {
        watcher.checkPageOverflow(editable);
    }
}
