/*
 * Saves a page name into the app's default shared preferences under the key final_page_name.
 */
package com.teltario.quickmemo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class FinalPageNamePrefs {
	public final static void saveFinalPageName(Context context, String finalPageName) {
		// A null name is stored as an empty string, so the key holds a String after each call.
		String stringFinalPageName = (finalPageName != null) ? finalPageName : "";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("final_page_name", stringFinalPageName);
		// commit writes synchronously and blocks the calling thread until the value is saved.
		editor.commit();  
	}		
}
