/*
 * Sets up a Google Analytics tracker and sends page, memo and pin events through it. Whether
 * analytics is off is decided once, in the constructor. The three static flags are read from
 * system properties when the class loads. A NoClassDefFoundError raised inside the constructor's
 * try block clears the tracker and the global IS_GA_ON flag, so every ga_ method then sends
 * nothing.
 */
package com.teltario.quickmemo.ga;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.teltario.quickmemo.QuickMemoConfig;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GACollector {

	/**
	 * Read once at class load, so a later change to the property is not seen by this class.
	 */
	public static final boolean	isMonkey	= SystemProperties.getBoolean("debug.monkey", false);
	public static final boolean	isDebuggable		= (SystemProperties.getInt("ro.debuggable", 0) == 1);
	public static final boolean	isUser		= Build.TYPE.equals("user");

	private Tracker		mGaTracker		= null;
	private GoogleAnalytics mGaInstance = null;

	public GACollector(Context context)
	{
		mGaInstance = GoogleAnalytics.getInstance(context);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");

		/* Disable Google Analytics for monkey use, the AT&T project or when build.asus.sku is CN */
		try {
			// Opt-out is set on the shared GoogleAnalytics instance, so it applies to the whole
			// app and not only to this tracker.
			if (isMonkey || QuickMemoConfig.isATTproject() || SystemProperties.get("ro.build.asus.sku").equals("CN")) {
				GoogleAnalytics.getInstance(context).setAppOptOut(true);
			} else {
				// When no disabling condition holds, opt-out is the inverse of the setting read
				// here: enabled true gives opt-out false.
				boolean isEnable = AnalyticsReflectionUtility.getEnableAsusAnalytics(context);
				GoogleAnalytics.getInstance(context).setAppOptOut(!isEnable);
			}
		} catch (NoClassDefFoundError e) {
			// The tracker is assigned before the try block, so it is only cleared when the error
			// comes from inside the try.
			mGaTracker = null;
			QuickMemoConfig.IS_GA_ON = false;
		}
	}

	/**
	 * The page count becomes the event value, widened to long, with no label; for example 5 pages
	 * sends value 5.
	 */
	public void ga_checkPageCount(String action, int pageCount) {
		if(mGaTracker != null)
			mGaTracker.sendEvent("page related", action, null, (long)pageCount);
	}
	/**
	 * The color string is sent as the label and count as the value.
	 */
	public void ga_recordMemoColor(String action, String colorString, long count) {
		if(mGaTracker != null)
			mGaTracker.sendEvent("memo related", action, colorString, count);
	}

	/**
	 * The method name is the label and the setting count is the value.
	 */
	public void ga_pinSettingRatio(String action, String methodName, long pinSettingCount){
		if(mGaTracker != null)
		mGaTracker.sendEvent("pin related", action, methodName, pinSettingCount);

	}
}
