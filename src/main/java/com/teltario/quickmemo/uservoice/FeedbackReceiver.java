/*
 * Broadcast receiver that starts the feedback flow with the receiving context and ignores the
 * intent's contents.
 */
package com.teltario.quickmemo.uservoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FeedbackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FeedbackLauncher.init(context);
	}
}
