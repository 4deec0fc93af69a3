/*
 * Background task that turns memo file names into NoteData through NameToMemoTask, then fills each
 * memo from its file. RecordReader yields the file as DataChunks. The chunk that sets inContent
 * creates a TextSegment over a fresh item list, and item chunks read themselves from the reader
 * into that list. The segment then becomes the memo's content. A memo with no file, an unreadable
 * file, or an item, color or similar chunk outside the content block gets no content, while the
 * rest still load.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteHandWriteItem;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextSegment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public final class LoadPageTask
  extends NameToMemoTask
{
  public LoadPageTask(IMemosManager manager, IMemosManager.AsyncMethodType type)
  {
    super(manager, type);
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    // The superclass yields one NoteData per name with only its file name applied; a null argument
    // gives null, and a non-list argument gives an empty list.
    Object result = super.doInBackground(params);
    if (result != null)
    {
      List localList;
      try
      {
        localList = (List)result;
      }
      catch (Exception localException)
      {
        return null;
      }
      result = localList;
      // The label lets a misplaced chunk abandon the current memo from inside the chunk switch and
      // move on to the next memo.
      label_notes:
      for (NoteData localNoteData1 : (List<NoteData>)localList)
      {
        if (localNoteData1 != null)
        {
          String fileName = localNoteData1.getFileName();
          if ((fileName != null) && (!fileName.isEmpty()))
          {
            File localFile = new File(QuickMemoUtils.memosDir, fileName);
            if (localFile.exists()) {
              try
              {
                FileInputStream localFileInputStream = new FileInputStream(localFile);
                BufferedInputStream localBufferedInputStream = new BufferedInputStream(localFileInputStream);
                try
                {
                  RecordReader localRecordReader = new RecordReader(localBufferedInputStream, Integer.MAX_VALUE);
                  DataChunk localDataChunk = localRecordReader.read();
                  // inContent marks being inside the content block; item, color and similar chunks read
                  // outside it abandon the memo.
                  boolean inContent = false;
                  ArrayList<TextRange> localItems = null;
                  TextSegment localTextSegment = null;
                  // Rebuilds the memo content from its chunks; an item chunk outside the content block skips the memo.
                  for (; localDataChunk != null; localDataChunk = localRecordReader.read())
                  {
                    switch (localDataChunk.getId())
                    {
                    case 50331648: 
                      inContent = true;
                      // Each content-opening chunk starts a new list and segment, so a second one
                      // in the same file discards the items read so far.
                      localItems = new ArrayList<>();
                      localTextSegment = new TextSegment(localItems, (short)0);
                      break;
                    case 50331664: 
                      if (!inContent) {
                        // Jumping to the next memo leaves this memo without content; anything
                        // already applied to it, such as a background color, is kept.
                        continue label_notes;
                      }
                      break;
                    case 50331680: 
                      // The short value is read even when no segment exists yet, and is then
                      // dropped.
                      short style = localDataChunk.getShortValue();
                      if (localTextSegment != null) {
                        localTextSegment.setParagraphStyle(style);
                      }
                      break;
                    case 50331696: 
                      if (inContent)
                      {
                        localNoteData1.setBackgroundColor(localDataChunk.getLongValue());
                        break;
                      }
                      continue label_notes;
                    case 50397183: 
                      // After this, item, color and similar chunks abandon the memo, while the
                      // paragraph style chunk and unknown ids are still accepted.
                      inContent = false;
                      break;
                    case 50397184: 
                      if (inContent)
                      {
                        TextItem localTextItem = new TextItem();
                        // readFrom gets the shared reader, so whatever it consumes is not seen by
                        // this loop's next read.
                        localTextItem.readFrom(localRecordReader);
                        if (localItems != null)
                        {
                          // Text items go to the front of the list, while the other item kinds are
                          // appended. Hand-write A, then text B, then text C gives [C, B, A].
                          localItems.add(0, localTextItem);
                          break;
                        }
                      }
                      continue label_notes;
                    case 50462720: 
                      if (inContent)
                      {
                        NoteHandWriteItem localNoteHandWriteItem = new NoteHandWriteItem();
                        localNoteHandWriteItem.readFrom(localRecordReader);
                        if (localItems != null)
                        {
                          localItems.add(localNoteHandWriteItem);
                          break;
                        }
                      }
                      continue label_notes;
                    case 50528256: 
                      if (inContent)
                      {
                        PenStrokeItem localPenStrokeItem = new PenStrokeItem();
                        localPenStrokeItem.readFrom(localRecordReader);
                        if (localItems != null)
                        {
                          localItems.add(localPenStrokeItem);
                          break;
                        }
                      }
                      continue label_notes;
                    case 50593792: 
                      if (inContent)
                      {
                        NoteTextStyleItem localNoteTextStyleItem = new NoteTextStyleItem();
                        localNoteTextStyleItem.readFrom(localRecordReader);
                        if (localItems != null)
                        {
                          localItems.add(localNoteTextStyleItem);
                          break;
                        }
                      }
                      continue label_notes;
                    case 50659328: 
                      if (inContent)
                      {
                        NoteForegroundColorItem localNoteForegroundColorItem = new NoteForegroundColorItem();
                        localNoteForegroundColorItem.readFrom(localRecordReader);
                        if (localItems != null)
                        {
                          localItems.add(localNoteForegroundColorItem);
                          break;
                        }
                      }
                      continue label_notes;
                    case 50724864: 
                      if (!inContent) {
                        continue label_notes;
                      }
                      break;
                    default: 
                      break;
                    }
                  }
                  // Reached when the reader returns null. Content is set even if the block was
                  // never closed, and is null if no content-opening chunk appeared.
                  localNoteData1.setContent(localTextSegment);
                }
                finally
                {
                  // The finally block also runs on the continue jumps, so both streams are closed
                  // on every way out.
                  localBufferedInputStream.close();
                  localFileInputStream.close();
                }
              }
              catch (Exception localException)
              {
                // A read or parse failure only prints the stack trace: success stays true, this
                // memo keeps no content, and the loop goes on to the next memo.
                localException.printStackTrace();
              }
            }
          }
        }
      }
    }
    // Returns the same list, with content filled in wherever loading succeeded.
    return result;
  }
}
