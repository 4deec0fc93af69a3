/*
 * Saves and reads the final page name in the default shared preferences under one key. A null name
 * is stored as an empty string, and reading returns an empty string when nothing was saved, so
 * callers never receive null.
 */
package com.teltario.quickmemo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtils {
	public static final String SP_KEY_FINAL_PAGE_NAME = "final_page_name";

	public static void saveFinalPageName(Context context, String currentName) {
		String pageName = null;
		if (currentName == null) {
			pageName = "";
		} else {
			pageName = currentName;
		}
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString(SP_KEY_FINAL_PAGE_NAME, pageName);
		editor.commit();
	}

	
	public static String loadFinalPageName(Context context) {
		SharedPreferences sharePrefer = PreferenceManager.getDefaultSharedPreferences(context);
		return sharePrefer.getString(SP_KEY_FINAL_PAGE_NAME, "");
	}
}
