package com.teltario.laterhandle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * Static entry points that save a task only when some receiver handles ACTION_TASKRECEIVER, either
 * straight away or after the screenshot animation.
 */
public class DoItLaterHelper {
	static final String TAG = "DoItLater";
	static final String ACTION_TASKRECEIVER = "com.teltario.task.intent.ACTION_LATER";
	public static final String EXTRA_STRING_LATER_TITLE = "extra_later_title";
	public static final String EXTRA_STRING_LATER_SUBTITLE = "extra_later_subtitle";
	public static final String EXTRA_STRING_LATER_DESCRIPTION = "extra_later_description";
	public static final String EXTRA_LONG_LATER_TIME = "extra_later_time";
	public static final String EXTRA_INT_LATER_IMPORTANCE = "extra_later_importance";
	public static final String EXTRA_LATER_CALLBACK = "extra_later_callback";
	public static final String EXTRA_STRING_LATER_DATA1 = "extra_later_data1";
	public static final String EXTRA_INT_LATER_TASK_TYPE = "extra_later_task_type";
	public static final String EXTRA_BOOLEAN_ISSAVEIMAGE = "extra_boolean_issaveimage";
	public static final String EXTRA_LATER_IMAGE = "extra_later_image";
	static final String EXTRA_LATER_PACKAGE_NAME = "extra_later_package_name";
	public static final int NOT_LATER = 0;
	public static final int CALL_LATER = 1;
	public static final int READ_LATER = 2;
	public static final int REPLY_LATER = 3;
	public static final int FINISH_LATER = 4;
	public static final int CHECK_LATER = 5;
	public static final int IMPORTANCE_LOW = 0;
	public static final int IMPORTANCE_MEDIUM = 1;
	public static final int IMPORTANCE_HIGH = 2;

	/**
	 * DoItLater callback
	 */
	public interface DoItLaterCallback {
		/**
		 * On the animation path this runs on the UI thread when the animation ends, before the
		 * broadcast is sent.
		 */
		public void onServiceCompleted();
	}

	/**
	 *check to later is supported
	 *@param context Application context
	 */
	public static boolean isDoItLaterSupported(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(ACTION_TASKRECEIVER);
		// Flags 0 means any registered broadcast receiver counts. An empty list means unsupported.
		List<ResolveInfo> appList = pm.queryBroadcastReceivers(intent, 0);
		return appList.size() > 0;
	}

	/**
	 * A convenience function to fetch the entire decor view (ActionBar + main content) of your Activity.
	 * Returns null if the activity is null.
	 */
	public static View getFullActivityView(Activity activity) {
		return (activity != null) ? activity.getWindow().getDecorView() : null;
	}

	/**
	 * A convenience function to trigger screenshotAnimation + Launch DoItLater Broadcast
	 * @param context : <b>Activity</b> or <b>Application</b> Context
	 * @param screenshotSrcView : The source View of your screen shot
	 * @param conditionBundle : The condition Bundle of generated Note,
	 * @param callback : The Callback of animation end
	 * @param callbackIntent : The Intent be sent to TargetActivity
	 * */
	public static boolean sendToLater(Context context, View screenshotSrcView, Bundle conditionBundle, DoItLaterCallback callback, Intent callbackIntent) {
		boolean isDoItLaterActionStart = false;
		// A null context, no receiver or a null callbackIntent all return false with nothing saved
		// and no animation.
		if ((context == null)
				|| (isDoItLaterSupported(context) == false)
				|| (callbackIntent == null)) {
			Log.i(TAG, "Do it later is not supported and callback intent cannot be null");
		}
		else if (screenshotSrcView != null) {
			IDoItLater animation = new ScaleHoleScreenshotAnimation(context, screenshotSrcView, callback);
			isDoItLaterActionStart = animation.sendToLater(conditionBundle, callbackIntent);
		}
		else {
			// With no view to animate, the task is saved at once and the result of save() is
			// returned.
			LaterTaskSaver mTaskSaver = new LaterTaskSaver(context, conditionBundle, callback, callbackIntent);
			isDoItLaterActionStart = mTaskSaver.save();
		}
		return isDoItLaterActionStart;
	}

	/**
	 * A convenience function to launch DoItLater Broadcast
	 * @param context : <b>Activity</b> or <b>Application</b> Context
	 * @param callbackIntent : The Intent be sent to TargetActivity 
	 * */
	public static boolean sendToLater(Context context, Intent callbackIntent) {
		boolean isDoItLaterActionStart = false;
		// The null check on callbackIntent must stay before hasExtra, or a null intent would
		// throw. An intent without EXTRA_LATER_CALLBACK is rejected.
		if ((context == null)
				|| (callbackIntent == null)
				|| (isDoItLaterSupported(context) == false)
				|| (callbackIntent.hasExtra(DoItLaterHelper.EXTRA_LATER_CALLBACK) == false)) {
			Log.i(TAG, "Do it later is not supported and callback intent cannot be null");
		}
		else {
			// The intent's own extras serve as the condition bundle, and no callback is notified.
			LaterTaskSaver mTaskSaver = new LaterTaskSaver(context, callbackIntent.getExtras(), null, callbackIntent);
			isDoItLaterActionStart = mTaskSaver.save();
		}
		return isDoItLaterActionStart;
	}
	
	/**
	 * A convenience function to trigger screenshotAnimation
	 * @param context : <b>Activity</b> or <b>Application</b> Context
	 * @param screenshotSrcView : The source View of your screen shot
	 * @param callback : The Callback of animation end
	 * */
	public static void playAnimation(Context context, View screenshotSrcView, DoItLaterCallback callback) {
		if ((context == null)
				|| (isDoItLaterSupported(context) == false)) {
			Log.i(TAG, "Do it later is not supported and callback intent cannot be null");
		}
		else if (screenshotSrcView != null) {
			IDoItLater animation = new ScaleHoleScreenshotAnimation(context, screenshotSrcView, callback);
			// No task saver is set here, so when the animation ends no broadcast is sent.
			animation.playAnimation();
		}
	}
}
