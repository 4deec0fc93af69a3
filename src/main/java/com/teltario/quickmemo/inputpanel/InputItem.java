/*
 * Contract for an item placed in the memo text: it binds to a PanelCallback, supplies its text,
 * and manages its timers, bitmaps, redraw, and the visibility of itself and its baseline.
 */
package com.teltario.quickmemo.inputpanel;

public abstract interface InputItem
{
  // U+FFFC, the object replacement character
  public static String placeholder = initPlaceholder();
  
  static String initPlaceholder()
  {
    return "\ufffc";
  }
  
  public abstract void bind(PanelCallback paramPanelCallback);
  
  public abstract void resetTimers();
  
  public abstract CharSequence getText();
  
  public abstract void releaseBitmaps();
  
  public abstract void refresh();
  
  public abstract void setItemVisible(boolean paramBoolean);
  
  public abstract void setBaselineVisible(boolean paramBoolean);
}
