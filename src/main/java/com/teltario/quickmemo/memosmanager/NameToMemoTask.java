/*
 * Background task that turns a list of memo file names into NoteData objects, one per name and in
 * the same order, with only the file name applied through MemoNoteHelper.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.MemoNoteHelper;

import java.util.ArrayList;
import java.util.List;

public class NameToMemoTask
  extends MemosAsyncTask
{
  public NameToMemoTask(IMemosManager manager, IMemosManager.AsyncMethodType type)
  {
    super(manager, type);
  }
  
  private static List<NoteData> toMemos(List<String> names)
  {
    List<NoteData> memos;
    if (names == null)
    {
      memos = null;
    }
    else
    {
      memos = new ArrayList<>();
      for (String name : names)
      {
        NoteData memo = new NoteData();
        MemoNoteHelper.applyFileName(memo, name);
        memos.add(memo);
      }
    }
    return memos;
  }
  
  @Override
  protected Object doInBackground(Object... params)
  {
    List<NoteData> memos;
    // A null argument gives a null result; an argument that is not a List gives an empty list.
    if (params[0] == null)
    {
      memos = null;
    }
    else
    {
      ArrayList noMemos = new ArrayList<>();
      List names;
      try
      {
        names = (List)params[0];
      }
      catch (Exception e)
      {
        return noMemos;
      }
      memos = toMemos(names);
    }
    return memos;
  }
}
