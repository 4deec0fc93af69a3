package com.teltario.quickmemo.ui.params;

/**
 * A special handler for system back-press event.
 * 
 */
public interface BackPressHandler {

	/**
	 * Process the back-press event.
	 * 
	 * @return True if the event was handled, otherwise, false.
	 */
	boolean onBackPressed();
}
