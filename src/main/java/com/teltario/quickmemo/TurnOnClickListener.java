/*
 * Requests storage write access for ForcedPermissionActivity with request code 1, which that
 * activity's result callback matches.
 */
package com.teltario.quickmemo;

import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.View;

final class TurnOnClickListener implements View.OnClickListener {
    final ForcedPermissionActivity activity;

    TurnOnClickListener(ForcedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        // Stamped after the request call, so the callback's 250 ms window is measured from here on
        // the same clock.
        this.activity.lastClickTime = SystemClock.elapsedRealtime();
    }
}
