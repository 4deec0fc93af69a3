/*
 * Handles a tap on a color button in the MemoBackgroundColorControl popup. It sets the control's
 * backgroundType, refreshes the control's image, and applies the color that colorMap holds for
 * that type to the edit parameters. When analytics is enabled, it also reports the choice. It then
 * runs clearSelection over the popup's color items, marks the tapped view selected and dismisses
 * the popup.
 */
package com.teltario.quickmemo.control;

import android.view.View;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.R;
import com.teltario.quickmemo.analytics.AnalyticsTracker;

final class ColorButtonClickListener implements View.OnClickListener {
    final MemoBackgroundColorControl control;
    /**
     * Number sent with the analytics event. It starts at 0 and keeps the last choice when a click
     * matches no color id.
     */
    long value;
    /**
     * Event label; null until a click has matched one of the four color ids.
     */
    String label;

    ColorButtonClickListener(MemoBackgroundColorControl control) {
        super();
        this.control = control;
        this.value = 0;
        this.label = null;
    }

    @Override
    public final void onClick(View v) {
        // each case sets backgroundType, value, and label
        switch(v.getId()) {
            case R.id.quickmemo_memo_red: {
                this.control.backgroundType = MemoBackgroundColorControl.BackgroundColorType.RED;
                this.value = -12080;
                this.label = "red";
                break;
            }
            case R.id.quickmemo_memo_yellow: {
                this.control.backgroundType = MemoBackgroundColorControl.BackgroundColorType.YELLOW;
                this.value = -658469;
                this.label = "yellow";
                break;
            }
            case R.id.quickmemo_memo_green: {
                this.control.backgroundType = MemoBackgroundColorControl.BackgroundColorType.GREEN;
                this.value = -2883618;
                this.label = "green";
                break;
            }
            case R.id.quickmemo_memo_blue: {
                this.control.backgroundType = MemoBackgroundColorControl.BackgroundColorType.BLUE;
                this.value = -3741185;
                this.label = "blue";
                break;
            }
            // An unmatched id changes nothing, so the steps below reapply the type already set and
            // resend the previous value and label.
            default: {
                break;
            }
        }

        this.control.updateImage();
        this.control.editParams.setBackgroundColor(MemoBackgroundColorControl.colorMap.get(this.control.backgroundType).intValue());
        if(QuickMemoUtils.analyticsEnabled) {
            AnalyticsTracker tracker = new AnalyticsTracker(this.control.mContext);
            tracker.sendMemoEvent("change memo color", this.label, this.value);
        }
        // Clearing every item in colorItemIds before selecting the tapped view leaves only that
        // one button marked.
        this.control.clearSelection(this.control.mPopupWindow.getContentView(), this.control.colorItemIds);
        v.setSelected(true);
        this.control.mPopupWindow.dismiss();
    }
}
