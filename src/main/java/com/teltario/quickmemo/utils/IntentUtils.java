/*
 * Sends intents to a separate service reached through a fixed action, and checks whether any
 * installed service answers that action. forwardIntent wraps the target intent as an extra of an
 * implicit service intent and drops any failure to start it. Callers can therefore test
 * isForwardingServiceExisting first to learn whether forwarding can reach a service.
 */
package com.teltario.quickmemo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {
	public static final String FORWARDING_SERVICE_ACTION = "com.teltario.quickmemoservice.forwardingaction";
	public static final String EXTRA_FORWARDED_INTENT = "extra_forwarded_intent";

	public static void forwardIntent(Context context, Intent forwardedIntent) {
		try {
			Intent intent = new Intent();
			intent.setAction(FORWARDING_SERVICE_ACTION);
			intent.putExtra(EXTRA_FORWARDED_INTENT, forwardedIntent);
			context.startService(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static boolean isForwardingServiceExisting(Context context) {

		return isIntentExisting(context, FORWARDING_SERVICE_ACTION);
	}

	protected static boolean isIntentExisting(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfo.size() > 0) {
			return true;
		} else {
			return false;
		}

	}
}
