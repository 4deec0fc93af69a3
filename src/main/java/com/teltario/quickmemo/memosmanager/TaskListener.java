/*
 * Callback through which a MemosAsyncTask reports its type, success flag and result.
 */
package com.teltario.quickmemo.memosmanager;

public abstract interface TaskListener
{
  public abstract void onTaskFinished(IMemosManager.AsyncMethodType type, boolean success, Object result);
}
