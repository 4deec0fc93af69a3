/*
 * Callbacks the floating view manager uses to move, show and close its window.
 */
package com.teltario.quickmemo.services.floatingmemo;

public interface IFloatingViewManagerCall {
	public void updateLayout(float dx, float dy);

	public void startMove(float dx, float dy);

	public void endMove(float dx, float dy);

	public void deletePin();

	public void closeSelf();

	public void show();
}
