/*
 * Keeps one of a group of views selected and switches the input manager between scribble and
 * keyboard input to match the clicked view; updateState later opens the soft keyboard when
 * keyboard mode is active.
 */
package com.teltario.quickmemo.control;

import android.os.Handler;
import android.view.View;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.inputpanel.IInputManager;

import java.util.List;
import java.util.WeakHashMap;

public class InputTypeControl implements android.view.View.OnClickListener {
	
	IInputManager mInputManager = null;
	private WeakHashMap<View, Boolean> mWeakViews = new WeakHashMap<View, Boolean>();

	public InputTypeControl(List<View> views, View selectView, IInputManager inputManager) {
		mInputManager = inputManager;
		// Runs before the views are recorded below, so unSelectAll clears nothing here and only
		// selectView is marked.
		onClick(selectView);
		
		for ( View view : views ) {
			view.setOnClickListener(this);
			mWeakViews.put(view, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if ( mInputManager != null ) {
			unSelectAll();
			v.setSelected(true);
			
			// A view with another id is still marked selected but leaves the input mode unchanged.
			switch ( v.getId() ) {
				case R.id.quickmemo_menu_left_mode:
					mInputManager.ChangeInputMode(IInputManager.INPUT_METHOD_SCRIBBLE);
					break;
				case R.id.quickmemo_menu_right_mode:
					mInputManager.ChangeInputMode(IInputManager.INPUT_METHOD_KEYBOARD);
					break;
			}
		}
	}
	
	public void updateState() {
		// The keyboard mode is the one the right-mode button selects.
		if (mInputManager.getInputMode() == IInputManager.INPUT_METHOD_KEYBOARD)
		{
			// The Handler is bound to the calling thread's looper, and showing the keyboard is
			// deferred by 500 ms.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mInputManager.showSoftKeyboard();
					
				}
			}, 500);
		}
	}

	
	private void unSelectAll() {
		for ( View v : mWeakViews.keySet() ) {
			if ( v != null ) {
				v.setSelected(false);
			}
		}
	}
	

}
