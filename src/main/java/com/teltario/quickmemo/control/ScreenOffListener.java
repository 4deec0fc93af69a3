/*
 * On screen-off, it logs the event and stores the most recent memo name through
 * FinalPageNamePrefs. This is skipped when the back-press handler reports it handled the event,
 * matching the same step in MoreMenuControl.onPause.
 */
package com.teltario.quickmemo.control;

import android.util.Log;

import com.teltario.quickmemo.helper.FinalPageNamePrefs;
import com.teltario.quickmemo.helper.MemoFilesUtils;

final class ScreenOffListener implements ScreenStateListener {
    final MoreMenuControl owner;

    ScreenOffListener(MoreMenuControl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onScreenOff() {
        Log.i("MoreMenuControl", "onScreenOff");
        if (!this.owner.memoParams.backPressHandler.onBackPressed()) {
            String lastName = MemoFilesUtils.getLastMemoName();
            FinalPageNamePrefs.saveFinalPageName(this.owner.mContext, lastName);
        }
    }
}
