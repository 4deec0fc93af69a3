/*
 * Writes a NoteData in the background to a file in the memos directory as a fixed sequence of
 * records, and returns the note as the task result. The directory is created when absent. A note
 * with no content only gets an empty file, created when none exists. A note with content
 * overwrites its file through a buffered RecordWriter. The inherited success flag becomes true
 * after a complete write and false when any exception is caught.
 */
package com.teltario.quickmemo.memosmanager;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.TextRange;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class MemoSaveTask extends MemosAsyncTask {

    public MemoSaveTask(IMemosManager manager, IMemosManager.AsyncMethodType type) {
        super(manager, type);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params must hold at least one element, since params[0] is read before the try; any other
        // first argument leaves note null, so nothing is written and null is returned.
        NoteData note = null;
        if (params[0] instanceof NoteData) {
            note = (NoteData) params[0];
        }
        if (note != null) {
            try {
                File dir = new File(QuickMemoUtils.memosDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final String fileName = note.getFileName();
                // A null or empty file name skips the write with no error and leaves success
                // untouched.
                if (fileName != null && !fileName.isEmpty()) {
                    File file = new File(QuickMemoUtils.memosDir, fileName);
                    if (note.getContent() == null) {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } else {
                        // The false append flag truncates the file, so a shorter memo saved over a
                        // longer one leaves no stale trailing bytes.
                        FileOutputStream fos = new FileOutputStream(file, false);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        final RecordWriter writer = new RecordWriter(bos);

                        try {
                            // Record order is fixed: opening marker, background color, paragraph style, each
                            // text range, closing marker.
                            writer.writeByteArray(50331648, null, 0, 0);
                            writer.writeLongField(50331696, note.getBackgroundColor());
                            writer.writeShortField(50331680, note.getContent().getParagraphStyle());

                            for (final TextRange range : note.getContent().toArray()) {
                                // Ranges that do not implement RecordWriteCallback are skipped and
                                // leave no record in the file.
                                if (range instanceof RecordWriteCallback)
                                    ((RecordWriteCallback) range).writeTo(writer);
                            }
                            writer.writeByteArray(50397183, null, 0, 0);
                        } finally {
                            // The streams are closed even when a write throws; the exception then
                            // reaches the outer catch, which sets success to false.
                            bos.close();
                            fos.close();
                        }
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return note;
    }
}
