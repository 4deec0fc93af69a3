/*
 * Groups, as public mutable fields with no logic or checks, the context, views, callbacks and
 * manager that parts of an editing screen pass to each other; references start null and dismissed
 * starts false.
 */
package com.teltario.quickmemo.ui.params;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltario.quickmemo.memosmanager.IMemosManager;

public final class EditParamsHolder {
	
	public Context mContext = null;
	public View view = null;
	public Intent intent = null;
	public String sourceTag = null;
	public Activity activity = null;
	public BackPressHandler backPressHandler;
	public ExitListener exitListener;
	public boolean dismissed = false;
	public IMemosManager memosManager = null;
}
