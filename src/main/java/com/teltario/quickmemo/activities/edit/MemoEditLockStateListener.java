/*
 * Answers a back press with whether MemoEditActivity was opened from the lock screen, as
 * applyWindowFlags last recorded it.
 */
package com.teltario.quickmemo.activities.edit;

import com.teltario.quickmemo.ui.params.BackPressHandler;

final class MemoEditLockStateListener implements BackPressHandler {
    final MemoEditActivity activity;

    MemoEditLockStateListener(MemoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onBackPressed() {
        return this.activity.fromLockScreen;
    }
}
