/*
 * On any broadcast it receives, this receiver restarts the floating memo service, but only when
 * the "is_pining" preference is true. On API 23 and later it also requires that the app may still
 * draw overlays, and otherwise does nothing.
 */
package com.teltario.quickmemo.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.teltario.quickmemo.services.floatingmemo.FloatingMemoService;

public class FloatingMemoBootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    SharedPreferences shortPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean isFloating = shortPrefs.getBoolean("is_pining", false);
    if (isFloating) {
      // Settings.canDrawOverlays exists only from API 23, so older devices skip the overlay check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!Settings.canDrawOverlays(context)) {
          return;
        }
      }

      Intent serviceIntent = new Intent(context, FloatingMemoService.class);
      context.startService(serviceIntent);
    }
  }
}
