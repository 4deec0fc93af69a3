/*
 * Reports whether the device is showing a keyguard that restricts input, as the system
 * KeyguardManager reports it.
 */
package com.teltario.quickmemo.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class LockScreenUtils {
	
	public static boolean isLockScreenState(Context context) {
		
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	   
	}
	
}
