/*
 * Timed action that inserts a space instead of a backspace each time it fires. It also marks
 * itself triggered, so the listener's release skips its single space.
 */
package com.teltario.quickmemo.inputpanel;

final class AltTimedAction
  extends BasicTimedAction
{
  final HandWritePanelView view;
  
  private AltTimedAction(HandWritePanelView paramHandWritePanelView)
  {
    super(paramHandWritePanelView, (byte)0);
    this.view = paramHandWritePanelView;
  }
  
  AltTimedAction(HandWritePanelView paramHandWritePanelView, byte paramByte)
  {
    this(paramHandWritePanelView);
  }
  
  @Override
  public final void fire()
  {
    this.view.editText.insertSpace();
    this.triggerCount = 1;
  }
}
