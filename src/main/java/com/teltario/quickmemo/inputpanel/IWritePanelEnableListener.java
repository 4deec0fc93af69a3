/*
 * Callback told when the handwriting panel is enabled or disabled.
 */
package com.teltario.quickmemo.inputpanel;

public interface IWritePanelEnableListener {
	public void onEnableChange(boolean isEnable);
}
