package com.teltario.quickmemo.memosmanager;

import android.util.Log;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.helper.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base manager: loads produce NoteData with names only; ContentMemosManager overrides loadPages to
 * read content.
 */
public class MemosManager
  implements IMemosManager
{
  /**
   * One TaskListener shared by all tasks, forwarding each result to notifyListeners.
   */
  protected TaskListener listener = new ManagerTaskListener(this);
  protected List<MemosManagerListener> listeners = new ArrayList<>();
  
  @Override
  public final void addListener(MemosManagerListener paramMemosManagerListener)
  {
    // Null and already registered listeners are ignored; notification follows registration order.
    if ((paramMemosManagerListener != null) && (!this.listeners.contains(paramMemosManagerListener))) {
      this.listeners.add(paramMemosManagerListener);
    }
  }
  
  @Override
  public final void delete(List<NoteData> paramList)
  {
    DeleteFilesTask localDeleteFilesTask = new DeleteFilesTask(this, IMemosManager.AsyncMethodType.DELETE);
    localDeleteFilesTask.addListener(this.listener);
    TaskExecutor.executeSafely(true, localDeleteFilesTask, new Object[] { paramList });
  }
  
  protected void loadPages(List<String> paramList, IMemosManager.AsyncMethodType paramAsyncMethodType)
  {
    NameToMemoTask localNameToMemoTask = new NameToMemoTask(this, paramAsyncMethodType);
    localNameToMemoTask.addListener(this.listener);
    TaskExecutor.executeSafely(true, localNameToMemoTask, new Object[] { paramList });
  }
  
  protected final void notifyListeners(IMemosManager.AsyncMethodType paramAsyncMethodType, boolean paramBoolean, Object paramObject)
  {
    for (MemosManagerListener localMemosManagerListener : this.listeners) {
      localMemosManagerListener.onTaskFinished(paramAsyncMethodType, paramBoolean, paramObject);
    }
  }
  
  /**
   * Loads only the memo after the named one, matched case-insensitively; with five memos and the
   * name at index 2, only index 3 loads. Nothing loads for the last memo, an unknown name or fewer
   * than two memos.
   */
  @Override
  public final void loadNextPages(String paramString, int paramInt)
  {
    List<String> localObject;
    if (paramString == null)
    {
      localObject = null;
    }
    else
    {
      List localList = MemoFilesUtils.getAllMemos();
      if ((localList != null) && (localList.size() > 1))
      {
        int size = localList.size();
        int i = 0;
        // Position of the given memo, or the list size when it is missing.
        while (true)
        {
          if (i >= localList.size())
          {
            i = size;
            break;
          }
          if (((File)localList.get(i)).getName().compareToIgnoreCase(paramString) == 0) {
            break;
          }
          i++;
        }
        int j = i + 1;
        Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + j);
        Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + localList.size());
        if (j >= localList.size())
        {
          localObject = null;
        }
        else
        {
          localObject = new ArrayList<>();
          int k = i + 1;
          // last equals k here, so exactly one name is added.
          int last = k <= localList.size() - 1 ? k : localList.size() - 1;
          for (; j <= last; j++) {
            localObject.add(((File)localList.get(j)).getName());
          }
        }
      }
      else
      {
        localObject = null;
      }
    }
    if (localObject != null) {
      loadPages(localObject, IMemosManager.AsyncMethodType.LOAD_NEXT_PAGES);
    }
  }
  
  @Override
  public final void loadPage(String paramString)
  {
    // A null or empty name loads nothing; otherwise the single name is loaded as LOAD_PAGE.
    if ((paramString != null) && (!paramString.isEmpty()))
    {
      ArrayList<String> localArrayList = new ArrayList<>();
      localArrayList.add(paramString);
      loadPages(localArrayList, IMemosManager.AsyncMethodType.LOAD_PAGE);
    }
  }
  
  /**
   * Mirror of loadNextPages: loads only the memo before the named one, reported as
   * LOAD_LAST_PAGES; a name at index 2 loads index 1. Nothing loads for the first memo, an unknown
   * name or fewer than two memos.
   */
  @Override
  public final void loadPrevPages(String paramString, int paramInt)
  {
    int start = 0;
    List<String> localObject;
    if (paramString == null)
    {
      localObject = null;
    }
    else
    {
      List localList = MemoFilesUtils.getAllMemos();
      if ((localList != null) && (localList.size() > 1))
      {
        int i = 0;
        // Position of the given memo, or -1 when it is missing.
        while (true)
        {
          if (i >= localList.size())
          {
            i = -1;
            break;
          }
          if (((File)localList.get(i)).getName().compareToIgnoreCase(paramString) == 0) {
            break;
          }
          i++;
        }
        int j = i - 1;
        Log.i("MemoFilesUtils", "MemoFilesUtils_nextIndex:" + j);
        Log.i("MemoFilesUtils", "MemoFilesUtils_size:" + localList.size());
        if (j < 0)
        {
          localObject = null;
        }
        else
        {
          localObject = new ArrayList<>();
          int k = i - 1;
          // start becomes j, so exactly one name is added.
          if (k >= 0) {
            start = k;
          }
          for (; start <= j; start++) {
            localObject.add(((File)localList.get(start)).getName());
          }
        }
      }
      else
      {
        localObject = null;
      }
    }
    if (localObject != null) {
      loadPages(localObject, IMemosManager.AsyncMethodType.LOAD_LAST_PAGES);
    }
  }
  
  @Override
  public final void save(NoteData paramNoteData)
  {
    // A null memo is ignored and no task starts, so listeners hear nothing.
    if (paramNoteData != null)
    {
      MemoSaveTask localMemoSaveTask = new MemoSaveTask(this, IMemosManager.AsyncMethodType.SAVE);
      localMemoSaveTask.addListener(this.listener);
      TaskExecutor.executeSafely(true, localMemoSaveTask, new Object[] { paramNoteData });
    }
  }
}
