package com.teltario.quickmemo.control;

import android.view.View;

import com.teltario.quickmemo.helper.NoteContentLoader;

final class NewMemoClickListener implements View.OnClickListener {
    final EditorController presenter;

    NewMemoClickListener(EditorController controller) {
        this.presenter = controller;
    }

    @Override
    public final void onClick(View view) {
        // The current page is saved before the text is cleared; the new page is loaded and saved
        // at once, before the toast.
        this.presenter.savePage(false);
        this.presenter.editText.setText(null);
        this.presenter.currentPage = this.presenter.createNewPage();
        NoteContentLoader.loadNoteContent(this.presenter.editText, this.presenter.currentPage);
        this.presenter.savePage(true);
        this.presenter.showNewPageToast();
    }
}
