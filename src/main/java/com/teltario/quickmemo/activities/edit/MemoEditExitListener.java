/*
 * Lets the editor's presenter close MemoEditActivity; exit() simply finishes that activity.
 */
package com.teltario.quickmemo.activities.edit;

import com.teltario.quickmemo.ui.params.ExitListener;

final class MemoEditExitListener implements ExitListener {
    final MemoEditActivity activity;

    MemoEditExitListener(MemoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void exit() {
        this.activity.finish();
    }
}
