/*
 * Toggles the pin view's selected state and applies it. Turning pinning on either requests the
 * overlay permission or finishes the hosting activity. Turning it off removes the floating memos
 * and, when saved floating positions exist, resets them.
 */
package com.teltario.quickmemo.control;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.teltario.quickmemo.QuickMemoUtils;

final class OverlayToggleListener implements View.OnClickListener {
    final MoreMenuControl owner;

    OverlayToggleListener(MoreMenuControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The toggle must come first, because every later step reads the new state back from the
        // view.
        owner.pinView.setSelected(!owner.pinView.isSelected());
        QuickMemoUtils.pinnedMemoMissing = false;
        if (!owner.pinView.isSelected()) {
            // Floating memos are cleared before setPinning records the unpinned state.
            owner.clearFloatingMemos();
        }
        owner.setPinning(owner.pinView.isSelected());
        if (owner.pinView.isSelected()) {
            // Drawing over other apps needs explicit permission from Android M on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(owner.mContext))
                owner.showPermissionDialog(MoreMenuControl.drawPermissionType);
            else if (owner.mContext instanceof Activity)
                ((Activity) owner.mContext).finish();
        } else if (owner.settingsPrefs.contains("landscape position x") || owner.settingsPrefs.contains("portrait position x")) {
            // Runs only if at least one orientation's saved x position exists in the settings
            // preferences.
            owner.resetFloatingPositions();
        }
    }
}
