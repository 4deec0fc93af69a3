/*
 * Contract for memo storage operations: save, delete, and single, next or previous page loads,
 * whose completions reach registered MemosManagerListeners.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.editable.model.NoteData;

import java.util.List;

public abstract interface IMemosManager
{
  public abstract void addListener(MemosManagerListener listener);
  
  public abstract void delete(List<NoteData> memos);
  
  public abstract void loadNextPages(String name, int count);
  
  public abstract void loadPage(String name);
  
  public abstract void loadPrevPages(String name, int count);
  
  public abstract void save(NoteData memo);

  /**
   * Tags each completion so that one listener can tell which operation finished.
   */
  public static enum AsyncMethodType
  {
    LOAD_PAGE,  SAVE,  DELETE,  LOAD_NEXT_PAGES,  LOAD_LAST_PAGES,  LOAD_ALL_PAGES;
  }
}
