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
        // Editing stays off while the text is cleared and the new page is loaded. The toast is
        // shown only once editing is back on.
        EditorController.setEditingEnabled(this.presenter, false);
        this.presenter.editText.setText(null);
        this.presenter.currentPage = this.presenter.createNewPage();
        NoteContentLoader.loadNoteContent(this.presenter.editText, this.presenter.currentPage);
        EditorController.setEditingEnabled(this.presenter, true);
        this.presenter.showNewPageToast();
    }
}
