/*
 * Handles a click in the overlay-permission dialog: it dismisses the holder's dialog and opens the
 * system setting that lets this package draw over other apps.
 */
package com.teltario.quickmemo.control;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class OverlayPermissionClickListener implements View.OnClickListener {

  final MoreMenuControl holder;

  OverlayPermissionClickListener(MoreMenuControl moreMenuHolder) {
    this.holder = moreMenuHolder;
  }

  @Override
  public final void onClick(View v) {
    holder.drawPermissionDialog.dismiss();

    // The "package:" URI opens the setting for this app directly rather than the full app list.
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + holder.mContext.getPackageName()));
    holder.mContext.startActivity(intent);
  }
}
