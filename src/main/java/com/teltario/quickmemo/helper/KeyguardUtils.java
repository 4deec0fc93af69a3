/*
 * Tells whether the lock screen is currently restricting input, using the keyguard system service.
 */
package com.teltario.quickmemo.helper;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardUtils
{
	public static boolean isKeyguardLocked(Context context)
	{
        return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}	
}
