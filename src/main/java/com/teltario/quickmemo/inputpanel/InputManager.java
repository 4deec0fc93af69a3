/*
 * Switches one view between handwriting and keyboard input. It enables or disables the hand panel,
 * shows or hides the soft keyboard, and remembers the chosen mode. The constructor applies
 * scribble mode at once, so the panel starts enabled and the keyboard hidden.
 */
package com.teltario.quickmemo.inputpanel;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputManager implements IInputManager {
	
	private int  curMode = IInputManager.INPUT_METHOD_SCRIBBLE;
	
	private IHandWritePanel mHandPanel;
	
	private View    mEditText;
	private Context mContext;
	public InputManager(Context contextIn,IHandWritePanel handpanelIn, View editTextIn)
	{
		mHandPanel = handpanelIn;
		mEditText = editTextIn;
		mContext  = contextIn;
		
		ChangeInputMode(curMode);
	}
	
	@Override
	public void ChangeInputMode(int mode) {
		// Any value other than INPUT_METHOD_SCRIBBLE counts as keyboard mode. For example, 5
		// disables the panel and shows the keyboard, and curMode then stores 5 unchanged.
		if (mode == IInputManager.INPUT_METHOD_SCRIBBLE) {
			mHandPanel.setEnable(true);
			hiddenSoftKeyboard();
		} else {
			mHandPanel.setEnable(false);
			showSoftKeyboard();
		} 
		
		curMode = mode;
	}


	@Override
	public int getInputMode() {
		return curMode;
	}


	@Override
	public void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is only requested when the view already has focus; otherwise nothing is
		// shown.
		if (mEditText.hasFocus()) {
			imm.showSoftInput(mEditText, 0);
		}
	}


	@Override
	public void hiddenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
