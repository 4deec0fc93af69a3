package com.teltario.quickmemo.ui.params;

import android.content.Context;
import android.content.SharedPreferences;

public final class EditParamsFactory {

	/**
	 * Creates default edit params with the foreground color stored in the
	 * settings preferences.
	 */
	public static IEditParams create(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		IEditParams result = new DefaultEditParams(context);
		// A stored color wins. Without one, the black default of DefaultEditParams stays.
		result.setForegroundColor(settings.getInt("foreground_color", result.getForegroundColor()));
		return result;
	}
}
