package com.teltario.quickmemo.memosmanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base task: subclasses set success and return a result; onPostExecute reports type, success and
 * result to each listener in the order they were added.
 */
public class MemosAsyncTask
  extends AsyncTask<Object, Integer, Object>
{
  protected List<TaskListener> listeners;
  protected IMemosManager manager;
  /**
   * Starts true, so a task that never clears it reports success.
   */
  protected boolean success = true;
  protected IMemosManager.AsyncMethodType type;
  
  public MemosAsyncTask(IMemosManager paramIMemosManager, IMemosManager.AsyncMethodType paramAsyncMethodType)
  {
    this.manager = paramIMemosManager;
    this.type = paramAsyncMethodType;
    this.listeners = new ArrayList<>();
  }
  
  public final void addListener(TaskListener paramTaskListener)
  {
    if ((paramTaskListener != null) && (!this.listeners.contains(paramTaskListener))) {
      this.listeners.add(paramTaskListener);
    }
  }
  
  @Override
  protected Object doInBackground(Object... paramVarArgs)
  {
    return null;
  }
  
  @Override
  protected void onPostExecute(Object paramObject)
  {
    super.onPostExecute(paramObject);
    Iterator<TaskListener> localIterator = this.listeners.iterator();
    while (localIterator.hasNext()) {
      localIterator.next().onTaskFinished(this.type, this.success, paramObject);
    }
  }
}
