/*
 * Memos manager whose page loads use LoadPageTask, so the loaded memos also carry content read
 * from their files, reported through the shared task listener.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.helper.TaskExecutor;

import java.util.List;

public final class ContentMemosManager
  extends MemosManager
{
  @Override
  protected final void loadPages(List<String> names, IMemosManager.AsyncMethodType type)
  {
    LoadPageTask task = new LoadPageTask(this, type);
    task.addListener(this.listener);
    TaskExecutor.executeSafely(true, task, new Object[] { names });
  }
}
