/*
 * Returns the property-only manager in light mode and the full manager otherwise.
 */
package com.teltario.quickmemo.memosmanager;

public class MemoManagerFactory {
	public static IMemosManager createMemosManager(boolean isLightMode)
	{
		return isLightMode ? new MemoPropertyManager() : new MemosManager();
	}

}
