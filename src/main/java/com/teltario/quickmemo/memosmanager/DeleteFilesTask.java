package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.model.NoteData;

import java.io.File;
import java.util.List;

/**
 * Deletes each listed memo file and its thumbnail and returns the list unchanged; a null argument
 * returns null, with success still true.
 */
public final class DeleteFilesTask
  extends MemosAsyncTask
{
  public DeleteFilesTask(IMemosManager paramIMemosManager, IMemosManager.AsyncMethodType paramAsyncMethodType)
  {
    super(paramIMemosManager, paramAsyncMethodType);
  }
  
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    Object localObject;
    if (paramVarArgs[0] == null)
    {
      localObject = null;
    }
    else
    {
      List localList;
      try
      {
        localList = (List)paramVarArgs[0];
        localObject = localList;
      }
      catch (Exception localException)
      {
        return paramVarArgs[0];
      }
      // Removes each memo file and, when present, its thumbnail.
      for (NoteData localNoteData : (List<NoteData>)localList)
      {
        if (localNoteData != null)
        {
          String str1 = localNoteData.getFileName();
          if ((str1 != null) && (!str1.isEmpty()))
          {
            File localFile1 = new File(QuickMemoUtils.memosDir, str1);
            if (localFile1.exists()) {
              // &= keeps success false after any failed delete; files that are already gone do not
              // count.
              this.success &= localFile1.delete();
            }
            // The thumbnail is named by the title and is only looked up when the memo has a file
            // name.
            String str2 = localNoteData.getTitle();
            if ((str2 != null) && (!str2.isEmpty()))
            {
              File localFile2 = new File(QuickMemoUtils.thumbsDir, str2);
              if (localFile2.exists()) {
                this.success &= localFile2.delete();
              }
            }
          }
        }
      }
    }
    return localObject;
  }
}
