package com.teltario.quickmemo.memosmanager;

/**
 * Forwards each finished task to every listener registered on the manager.
 */
final class ManagerTaskListener
  implements TaskListener
{
  final MemosManager manager;
  
  ManagerTaskListener(MemosManager paramMemosManager)
  {
    this.manager = paramMemosManager;
  }
  
  @Override
  public final void onTaskFinished(IMemosManager.AsyncMethodType paramAsyncMethodType, boolean paramBoolean, Object paramObject)
  {
    this.manager.notifyListeners(paramAsyncMethodType, paramBoolean, paramObject);
  }
}
