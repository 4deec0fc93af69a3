/*
 * Bridges task completion to the manager, passing each finished task's type, success flag and
 * result on to all of its registered listeners.
 */
package com.teltario.quickmemo.memosmanager;

final class ManagerTaskListener
  implements TaskListener
{
  final MemosManager manager;
  
  ManagerTaskListener(MemosManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void onTaskFinished(IMemosManager.AsyncMethodType type, boolean success, Object result)
  {
    this.manager.notifyListeners(type, success, result);
  }
}
