/*
 * Handles the negative button of the encourage dialog. It logs the click and, when analytics is
 * on, records a "NotRate" rate event with value 2.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;
import android.util.Log;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.analytics.AnalyticsTracker;

final class EncourageCancelListener implements DialogInterface.OnClickListener {
    final MoreMenuControl owner;

    EncourageCancelListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.i("MoreMenuControl", "Click cancel in encourage us dialog");
        // A new tracker is built for each click, and its constructor re-evaluates and rewrites the
        // shared analytics flag before the event is sent.
        if (QuickMemoUtils.analyticsEnabled)
            new AnalyticsTracker(owner.mContext).sendRateEvent("NotRate", 2);
    }
}
