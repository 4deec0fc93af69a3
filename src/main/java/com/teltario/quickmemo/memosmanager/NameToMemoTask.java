package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.MemoNoteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the list of file names in the first argument into NoteData holding only the name; null in
 * gives null out.
 */
public class NameToMemoTask
  extends MemosAsyncTask
{
  public NameToMemoTask(IMemosManager paramIMemosManager, IMemosManager.AsyncMethodType paramAsyncMethodType)
  {
    super(paramIMemosManager, paramAsyncMethodType);
  }
  
  /**
   * One NoteData per name, in input order; duplicate names give duplicate entries.
   */
  private static List<NoteData> toMemos(List<String> paramList)
  {
    List<NoteData> localList;
    if (paramList == null)
    {
      localList = null;
    }
    else
    {
      localList = new ArrayList<>();
      for (String str : paramList)
      {
        NoteData localNoteData = new NoteData();
        MemoNoteHelper.applyFileName(localNoteData, str);
        localList.add(localNoteData);
      }
    }
    return localList;
  }
  
  @Override
  protected Object doInBackground(Object... paramVarArgs)
  {
    List<NoteData> localList;
    if (paramVarArgs[0] == null)
    {
      localList = null;
    }
    else
    {
      ArrayList localArrayList = new ArrayList<>();
      List localNames;
      try
      {
        localNames = (List)paramVarArgs[0];
      }
      catch (Exception localException)
      {
        return localArrayList;
      }
      localList = toMemos(localNames);
    }
    return localList;
  }
}
