/*
 * Reports whether the floating memo's views are attached and visible.
 */
package com.teltario.quickmemo.services.floatingmemo;

public interface IFloatingViewManagerState {
	public boolean isFloatingViewVisibleState();
}
