/*
 * Positive button of the pin option dialog. It saves the index chosen through
 * PinOptionSelectListener and reports the change to analytics.
 */
package com.teltario.quickmemo.control;

import android.content.DialogInterface;
import android.os.Build;

import com.teltario.quickmemo.analytics.AnalyticsTracker;

final class PinOptionConfirmListener implements DialogInterface.OnClickListener {
    final MoreMenuControl owner;

    PinOptionConfirmListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An index of -1 skips both the save and the event.
        if (owner.pinOptionIndex != -1) {
            // The event label joins the option label and the SDK level, as in "label/23". The
            // value is the index, except that index 1 is reported as 2 on Lollipop and above; for
            // example, index 1 on API 19 sends 1, and on API 21 sends 2.
            owner.savePinOption(owner.pinOptionIndex);

            // Ga send pin option
            new AnalyticsTracker(owner.mContext).sendPinEvent(
                    "change pin option",
                    owner.getPinOptionLabel(owner.pinOptionIndex) + "/" + Integer.toString(Build.VERSION.SDK_INT),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && owner.pinOptionIndex == 1 ? owner.pinOptionIndex + 1 : owner.pinOptionIndex);
        }
    }
}
