/*
 * Receives each finished memo operation's type, success flag and result.
 */
package com.teltario.quickmemo.memosmanager;

public abstract interface MemosManagerListener
{
  public abstract void onTaskFinished(IMemosManager.AsyncMethodType type, boolean success, Object result);
}
