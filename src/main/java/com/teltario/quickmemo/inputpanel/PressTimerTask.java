/*
 * Repeat step of a DelayedRefresher: if the owner action exists and is active, it fires and the
 * refresher schedules the next step, so a stop ends the chain.
 */
package com.teltario.quickmemo.inputpanel;

final class PressTimerTask
  implements Runnable
{
  final DelayedRefresher timer;
  
  PressTimerTask(DelayedRefresher paramDelayedRefresher)
  {
    this.timer = paramDelayedRefresher;
  }
  
  @Override
  public final void run()
  {
    if ((this.timer.owner != null) && (this.timer.owner.isActive()))
    {
      TimedAction localTimedAction = this.timer.owner;
      localTimedAction.fire();
      this.timer.scheduleRefresh();
    }
  }
}
