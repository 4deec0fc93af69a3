/*
 * Positive button of the encourage dialog. It logs the click, records a "RateNow" event with value
 * 1 when analytics is on, and opens the app's store page.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;
import android.util.Log;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.analytics.AnalyticsTracker;
import com.teltario.quickmemo.rating.StoreLauncher;

final class RateUsClickListener implements DialogInterface.OnClickListener {
    final MoreMenuControl owner;

    RateUsClickListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.i("MoreMenuControl", "Click rate us in encourage us dialog");
        // Value 1 here versus 2 in EncourageCancelListener distinguishes the two answers under the
        // same event action.
        if (QuickMemoUtils.analyticsEnabled)
            new AnalyticsTracker(owner.mContext).sendRateEvent("RateNow", 1);
        // The store is opened whether or not the event was sent.
        StoreLauncher.openAppStore(owner.mContext);
    }
}
