/*
 * Builds and sends the ACTION_TASKRECEIVER broadcast that passes a later task on, using the
 * context, condition bundle and callback intent given at construction. save() first tells the
 * DoItLaterCallback that the service step is done and then broadcasts. sendBroadcast() on its own
 * only broadcasts, for callers that have already told the callback. Both return true unless
 * sendBroadcast threw a RuntimeException.
 */
package com.teltario.laterhandle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Sends a later task as the ACTION_TASKRECEIVER broadcast: the condition bundle's extras, the
 * callback intent under EXTRA_LATER_CALLBACK and this package's name under EXTRA_LATER_PACKAGE_NAME.
 */
class LaterTaskSaver {
	private Context mContext;
	private Bundle mConditionBundle;
	/**
	 * May be null; save() then broadcasts without telling anyone.
	 */
	private DoItLaterHelper.DoItLaterCallback mDoItLaterCallback;
	private Intent mCallbackIntent;

	LaterTaskSaver(Context context, Bundle conditionBundle, DoItLaterHelper.DoItLaterCallback doItLaterCallback, Intent callbackIntent) {
		mContext = context;
		mConditionBundle = conditionBundle;
		mDoItLaterCallback = doItLaterCallback;
		mCallbackIntent = callbackIntent;
	}

	/**
	 * Saves at once, with no animation: the callback is told first, then the broadcast is sent.
	 */
	boolean save() {
		if (mDoItLaterCallback != null) {
			mDoItLaterCallback.onServiceCompleted();
		}
		return sendBroadcast();
	}

	/**
	 * Returns whether the broadcast was sent. The callback is not told here; on the animation path
	 * onAnimationEnd has told it already.
	 */
	boolean sendBroadcast() {
		Intent intent = new Intent(DoItLaterHelper.ACTION_TASKRECEIVER);
		intent.putExtras(mConditionBundle);
		// These two extras are put after putExtras, so they win over entries of the same name in
		// the condition bundle.
		intent.putExtra(DoItLaterHelper.EXTRA_LATER_CALLBACK, mCallbackIntent);
		intent.putExtra(DoItLaterHelper.EXTRA_LATER_PACKAGE_NAME, mContext.getPackageName());
		try {
			mContext.sendBroadcast(intent);
			return true;
		} catch (RuntimeException e) {
			Log.w(DoItLaterHelper.TAG, "Later task broadcast failed", e);
			return false;
		}
	}
}
