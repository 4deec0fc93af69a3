package com.teltario.quickmemo.control;

import com.teltario.quickmemo.helper.MemoFilesUtils;
import com.teltario.quickmemo.helper.NoteContentLoader;

final class ContentReloader implements Runnable {
    final EditorController presenter;

    ContentReloader(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void run() {
        // The page is replaced only while finalPageName still equals the last memo name. In that
        // case a page from createNewPage is loaded and saved at once.
        if (this.presenter.finalPageName.equals(MemoFilesUtils.getLastMemoName())) {
            this.presenter.currentPage = this.presenter.createNewPage();
            NoteContentLoader.loadNoteContent(this.presenter.editText, this.presenter.currentPage);
            this.presenter.savePage(true);
        }
    }
}
