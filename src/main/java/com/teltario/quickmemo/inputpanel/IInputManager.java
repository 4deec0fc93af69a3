/*
 * Contract for switching text entry between the soft keyboard and the handwriting panel.
 */
package com.teltario.quickmemo.inputpanel;

public interface IInputManager {
	
	static final int INPUT_METHOD_KEYBOARD = 0;
	static final int INPUT_METHOD_SCRIBBLE = 1;
	
	void ChangeInputMode(int mode);
	
	int getInputMode();
	
	void showSoftKeyboard();
	
	void hiddenSoftKeyboard();
}
