package com.teltario.quickmemo.ui.params;

/**
 * A callback for exit requests.
 * 
 */
public interface ExitListener {

	/**
	 * Called to request an exit.
	 */
	void exit();
}
