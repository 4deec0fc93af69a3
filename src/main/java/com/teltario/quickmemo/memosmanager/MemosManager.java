/*
 * Starts background tasks for deleting, saving and loading memos; all of them share one
 * ManagerTaskListener, which forwards completions to the registered MemosManagerListeners. Next
 * and previous loads find the given name case-insensitively in MemoFilesUtils.getAllMemos, pick a
 * neighbouring name, and pass it to loadPages.
 */
package com.teltario.quickmemo.memosmanager;

import android.util.Log;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.helper.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemosManager
  implements IMemosManager
{
  protected TaskListener listener = new ManagerTaskListener(this);
  protected List<MemosManagerListener> listeners = new ArrayList<>();
  
  @Override
  public final void addListener(MemosManagerListener managerListener)
  {
    if ((managerListener != null) && (!this.listeners.contains(managerListener))) {
      this.listeners.add(managerListener);
    }
  }
  
  @Override
  public final void delete(List<NoteData> memos)
  {
    DeleteFilesTask task = new DeleteFilesTask(this, IMemosManager.AsyncMethodType.DELETE);
    task.addListener(this.listener);
    TaskExecutor.executeSafely(true, task, new Object[] { memos });
  }
  
  /**
   * This version only builds NoteData carrying file names; ContentMemosManager overrides it to
   * also read each memo's content.
   */
  protected void loadPages(List<String> names, IMemosManager.AsyncMethodType type)
  {
    NameToMemoTask task = new NameToMemoTask(this, type);
    task.addListener(this.listener);
    TaskExecutor.executeSafely(true, task, new Object[] { names });
  }
  
  protected final void notifyListeners(IMemosManager.AsyncMethodType type, boolean success, Object result)
  {
    for (MemosManagerListener managerListener : this.listeners) {
      managerListener.onTaskFinished(type, success, result);
    }
  }
  
  @Override
  public final void loadNextPages(String name, int count)
  {
    List<String> names;
    // A null name, fewer than two memos, or no memo after the name loads nothing and notifies no
    // listener.
    if (name == null)
    {
      names = null;
    }
    else
    {
      List memos = MemoFilesUtils.getAllMemos();
      if ((memos != null) && (memos.size() > 1))
      {
        int size = memos.size();
        int i = 0;
        // Position of the given memo, or the list size when it is missing.
        while (true)
        {
          if (i >= memos.size())
          {
            // With i set to size, j becomes size + 1, which fails the bound below, so nothing
            // loads.
            i = size;
            break;
          }
          if (((File)memos.get(i)).getName().compareToIgnoreCase(name) == 0) {
            break;
          }
          i++;
        }
        int j = i + 1;
        Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + j);
        Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + memos.size());
        if (j >= memos.size())
        {
          names = null;
        }
        else
        {
          names = new ArrayList<>();
          int k = i + 1;
          // Since j is below size here, last equals j and exactly one name is loaded, whatever
          // count is. For a name at index 2 of 5, index 3 is loaded.
          int last = k <= memos.size() - 1 ? k : memos.size() - 1;
          for (; j <= last; j++) {
            names.add(((File)memos.get(j)).getName());
          }
        }
      }
      else
      {
        names = null;
      }
    }
    if (names != null) {
      loadPages(names, IMemosManager.AsyncMethodType.LOAD_NEXT_PAGES);
    }
  }
  
  @Override
  public final void loadPage(String name)
  {
    // A null or empty name loads nothing; otherwise the single name is loaded as LOAD_PAGE.
    if ((name != null) && (!name.isEmpty()))
    {
      ArrayList<String> names = new ArrayList<>();
      names.add(name);
      loadPages(names, IMemosManager.AsyncMethodType.LOAD_PAGE);
    }
  }
  
  @Override
  public final void loadPrevPages(String name, int count)
  {
    int start = 0;
    List<String> names;
    if (name == null)
    {
      names = null;
    }
    else
    {
      List memos = MemoFilesUtils.getAllMemos();
      if ((memos != null) && (memos.size() > 1))
      {
        int i = 0;
        // Position of the given memo, or -1 when it is missing.
        while (true)
        {
          if (i >= memos.size())
          {
            // A missing name makes j equal -2, so nothing loads.
            i = -1;
            break;
          }
          if (((File)memos.get(i)).getName().compareToIgnoreCase(name) == 0) {
            break;
          }
          i++;
        }
        int j = i - 1;
        Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + j);
        Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + memos.size());
        if (j < 0)
        {
          names = null;
        }
        else
        {
          names = new ArrayList<>();
          // k equals j, so start is j and only the memo just before the name loads. A name at
          // index 3 loads index 2, and a name at index 0 loads nothing.
          int k = i - 1;
          if (k >= 0) {
            start = k;
          }
          for (; start <= j; start++) {
            names.add(((File)memos.get(start)).getName());
          }
        }
      }
      else
      {
        names = null;
      }
    }
    if (names != null) {
      // Previous-page loads are reported as LOAD_LAST_PAGES.
      loadPages(names, IMemosManager.AsyncMethodType.LOAD_LAST_PAGES);
    }
  }
  
  @Override
  public final void save(NoteData memo)
  {
    // A null memo starts no task, and no listener hears about it.
    if (memo != null)
    {
      MemoSaveTask task = new MemoSaveTask(this, IMemosManager.AsyncMethodType.SAVE);
      task.addListener(this.listener);
      TaskExecutor.executeSafely(true, task, new Object[] { memo });
    }
  }
}
