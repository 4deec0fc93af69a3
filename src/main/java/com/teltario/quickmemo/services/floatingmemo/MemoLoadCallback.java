/*
 * Receives memos manager results for FloatingMemoPresenter and acts only on LOAD_PAGE. A
 * successful, non-empty list puts its first memo into the presenter. The callback then loads that
 * memo's content into the note editor, turns on automatic height and shows the memo window.
 */
package com.teltario.quickmemo.services.floatingmemo;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.NoteContentLoader;
import com.teltario.quickmemo.memosmanager.IMemosManager.AsyncMethodType;
import com.teltario.quickmemo.memosmanager.MemosManagerListener;

import java.util.List;

final class MemoLoadCallback implements MemosManagerListener {
    final FloatingMemoPresenter presenter;

    MemoLoadCallback(FloatingMemoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onTaskFinished(final AsyncMethodType type,
                                     final boolean succeeded,
                                     final Object result) {
        switch (type) {
            case LOAD_PAGE:
                // A failure, a null result or an empty list leaves the presenter and window
                // unchanged. Any exception while filling the editor is dropped, and one thrown
                // before show() means the window is not shown.
                if (succeeded && result != null) {
                    try {
                        List<NoteData> memos = (List<NoteData>) result;
                        if (memos.size() > 0) {
                            presenter.loadedMemo = memos.get(0);
                            NoteContentLoader.loadNoteContent(
                                    presenter.noteEditText,
                                    presenter.loadedMemo
                            );

                            presenter.noteEditText.enableAutoHeight(true);
                            presenter.memoWindow.show();
                        }
                    } catch (Exception ignored) {

                    }
                }
                break;
            default:
                break;
        }
    }
}
