/*
 * Runnable that StrokeTouchListener posts 300 ms after a press. When it runs, it begins whichever
 * press timer that listener holds at that moment.
 */
package com.teltario.quickmemo.inputpanel;

final class StrokeStartTask
  implements Runnable
{
  final StrokeTouchListener listener;
  
  StrokeStartTask(StrokeTouchListener paramStrokeTouchListener)
  {
    this.listener = paramStrokeTouchListener;
  }
  
  @Override
  public final void run()
  {
    this.listener.pressTimer.begin();
  }
}
