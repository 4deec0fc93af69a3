/*
 * Background task that deletes the files behind a list of NoteData. For each memo it removes the
 * file in the memos directory and, if the memo has a title, a thumbnail named by that title. Any
 * failed delete clears success, and the list itself is returned to the listeners.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.model.NoteData;

import java.io.File;
import java.util.List;

public final class DeleteFilesTask
  extends MemosAsyncTask
{
  public DeleteFilesTask(IMemosManager manager, IMemosManager.AsyncMethodType type)
  {
    super(manager, type);
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    Object result;
    // A null argument gives a null result, with success left true.
    if (params[0] == null)
    {
      result = null;
    }
    else
    {
      List memos;
      try
      {
        memos = (List)params[0];
        result = memos;
      }
      catch (Exception e)
      {
        // An argument that is not a List is returned unchanged, and nothing is deleted.
        return params[0];
      }
      // Removes each memo file and, when present, its thumbnail.
      for (NoteData memo : (List<NoteData>)memos)
      {
        if (memo != null)
        {
          String fileName = memo.getFileName();
          if ((fileName != null) && (!fileName.isEmpty()))
          {
            File memoFile = new File(QuickMemoUtils.memosDir, fileName);
            if (memoFile.exists()) {
              // With &=, success stays false once any delete fails; a file that does not exist is
              // not counted as a failure.
              this.success &= memoFile.delete();
            }
            String title = memo.getTitle();
            if ((title != null) && (!title.isEmpty()))
            {
              File thumbFile = new File(QuickMemoUtils.thumbsDir, title);
              if (thumbFile.exists()) {
                this.success &= thumbFile.delete();
              }
            }
          }
        }
      }
    }
    return result;
  }
}
