/*
 * Returns a new QuickMemo on every call, typed only as a runcycle taking QuickMemoParams.
 */
package com.teltario.quickmemo;

import com.teltario.quickmemo.ui.QuickMemo;
import com.teltario.quickmemo.ui.params.QuickMemoParams;

public class RuncycleFactory {
	public static IRuncycle<QuickMemoParams> makeQuickMemoRuncycle() {
		return new QuickMemo();
	}

}
