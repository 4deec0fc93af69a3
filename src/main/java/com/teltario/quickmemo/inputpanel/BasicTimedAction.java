/*
 * Repeatable action driven by a DelayedRefresher through PressTimerTask. While it is active, each
 * fire inserts a backspace and sets triggerCount to 1. stop clears active, which ends the repeat
 * chain.
 */
package com.teltario.quickmemo.inputpanel;

class BasicTimedAction
  implements TimedAction
{
  private boolean active;
  final HandWritePanelView view;
  /**
   * Stays 0 until the first fire; an overriding fire must set it so that isTriggered reports that
   * a repeat happened.
   */
  protected int triggerCount;
  
  private BasicTimedAction(HandWritePanelView paramHandWritePanelView)
  {
    this.view = paramHandWritePanelView;
    this.active = true;
    this.triggerCount = 0;
  }
  
  BasicTimedAction(HandWritePanelView paramHandWritePanelView, byte paramByte)
  {
    this(paramHandWritePanelView);
  }
  
  @Override
  public void fire()
  {
    this.view.editText.insertBackSpace();
    this.triggerCount = 1;
  }
  
  @Override
  public final boolean isActive()
  {
    return this.active;
  }
  
  public final boolean isTriggered()
  {
    return this.triggerCount > 0;
  }
  
  public final void stop()
  {
    this.active = false;
  }
}
