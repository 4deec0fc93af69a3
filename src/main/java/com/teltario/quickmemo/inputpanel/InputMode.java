/*
 * Gets and sets an integer input mode, and shows or hides the soft keyboard.
 */
package com.teltario.quickmemo.inputpanel;

public abstract interface InputMode
{
  public abstract int getMode();
  
  public abstract void hideKeyboard();
  
  public abstract void setMode(int paramInt);
  
  public abstract void showKeyboard();
}
