/*
 * Runnable that AltStrokeTouchListener posts 300 ms after a press. When it runs, it begins
 * whichever press timer that listener holds at that moment.
 */
package com.teltario.quickmemo.inputpanel;

final class AltStrokeStartTask
  implements Runnable
{
  final AltStrokeTouchListener listener;
  
  AltStrokeStartTask(AltStrokeTouchListener paramAltStrokeTouchListener)
  {
    this.listener = paramAltStrokeTouchListener;
  }
  
  @Override
  public final void run()
  {
    this.listener.pressTimer.begin();
  }
}
