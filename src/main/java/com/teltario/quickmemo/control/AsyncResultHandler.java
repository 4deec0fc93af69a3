/*
 * Receives completion callbacks from the memos manager and keeps the EditorController in step.
 * After a save it only refreshes page navigation. After any of the three page loads it takes the
 * first NoteData of a successful, non-empty result list as the current page, loads it into the
 * editor text and then refreshes navigation. Other task types return without doing anything.
 */
package com.teltario.quickmemo.control;

import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.helper.NoteContentLoader;
import com.teltario.quickmemo.memosmanager.IMemosManager.AsyncMethodType;
import com.teltario.quickmemo.memosmanager.MemosManagerListener;

import java.util.List;

final class AsyncResultHandler implements MemosManagerListener {
    final EditorController presenter;

    AsyncResultHandler(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onTaskFinished(AsyncMethodType type, boolean success, Object result) {
        NoteData page;
        List list;
        switch (type) {
            case SAVE:
                this.presenter.updatePageNavigation();
                return;
            case LOAD_PAGE:
            case LOAD_LAST_PAGES:
            case LOAD_NEXT_PAGES:
                // A failed load, a null or empty result, or a result whose contents are not
                // NoteData does not replace currentPage, because any exception here is caught, but
                // navigation is still refreshed below.
                if (success) {
                    if (result != null) {
                        try {
                            list = (List) result;
                            if (list.size() > 0) {
                                page = (NoteData) list.get(0);
                                this.presenter.currentPage = page;
                                NoteContentLoader.loadNoteContent(this.presenter.editText, this.presenter.currentPage);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                this.presenter.updatePageNavigation();
                return;
            default:
                return;
        }
    }
}
