/*
 * Base AsyncTask for memo operations. Subclasses do the work in doInBackground and may clear
 * success. onPostExecute then passes the type, success flag and result to each added listener on
 * the main thread.
 */
package com.teltario.quickmemo.memosmanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemosAsyncTask
  extends AsyncTask<Object, Integer, Object>
{
  protected List<TaskListener> listeners;
  protected IMemosManager manager;
  protected boolean success = true;
  protected IMemosManager.AsyncMethodType type;
  
  public MemosAsyncTask(IMemosManager manager, IMemosManager.AsyncMethodType type)
  {
    this.manager = manager;
    this.type = type;
    this.listeners = new ArrayList<>();
  }
  
  public final void addListener(TaskListener listener)
  {
    // Null and already-added listeners are ignored, so each listener is notified once.
    if ((listener != null) && (!this.listeners.contains(listener))) {
      this.listeners.add(listener);
    }
  }
  
  @Override
  protected Object doInBackground(Object... params)
  {
    return null;
  }
  
  @Override
  protected void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    Iterator<TaskListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onTaskFinished(this.type, this.success, result);
    }
  }
}
