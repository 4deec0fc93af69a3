/*
 * Opens this app's store listing. It first tries the market URI restricted to the Play Store app,
 * then falls back to the web listing in any app that can view it. If neither resolves, it shows a
 * toast and starts nothing.
 */
package com.teltario.quickmemo.rating;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.teltario.quickmemo.R;

public final class StoreLauncher {
    private static final Uri marketUri = Uri.parse("market://details?id=com.teltario.quickmemo");
    private static final Uri webStoreUri = Uri.parse("http://play.google.com/store/apps/details?id=com.teltario.quickmemo");

    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Pinning the package makes the query below return nothing when the Play Store app is not
        // installed.
        intent.setPackage("com.android.vending");
        PackageManager manager = context.getPackageManager();
        // Fall back to the web store page when the Play Store app is missing
        if (manager.queryIntentActivities(intent, 0).size() <= 0) {
            // Clearing the package lets any installed viewer, such as a browser, handle the web
            // URL.
            intent.setPackage(null);
            intent.setData(webStoreUri);
            if (manager.queryIntentActivities(intent, 0).size() <= 0) {
                // Shown only when neither intent has a handler, and the method returns without
                // starting an activity.
                Toast.makeText(context, R.string.later_action_no_apps, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached with whichever intent resolved: the market one if the Play Store is present,
        // otherwise the web one.
        context.startActivity(intent);
    }
}
