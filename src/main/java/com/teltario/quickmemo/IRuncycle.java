/*
 * Lifecycle callbacks for a component whose creation takes parameters of type T.
 */
package com.teltario.quickmemo;

public interface IRuncycle<T> {
	public void onCreate(T params);
	public void onVisualChanged(boolean bVisual);
	public void onResume();
	public void onPause();
	public void onDestroy();
}
